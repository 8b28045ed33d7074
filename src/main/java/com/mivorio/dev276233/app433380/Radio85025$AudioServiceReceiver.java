/*
 * Receives playback broadcasts from the audio service and mirrors them into the Radio85025 screen.
 * State changes toggle the play and pause buttons, reset or keep the seek bar and time label, and
 * start or stop the activity's progress timer; position updates move the seek bar and time text;
 * now-playing text and error messages become the track title. Every branch is skipped unless
 * isPlaylistActive() reports that the activity's playlist is the one the service holds, so
 * broadcasts about another playlist leave this screen untouched. It writes the activity's package
 * fields directly, and those views may be null after onStop, hence the repeated lookups and null
 * checks.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio85025$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views and fields are updated; fixed at construction because onStart creates a
     * new receiver for each registration.
     */
    final Radio85025 activity;

    public Radio85025$AudioServiceReceiver(Radio85025 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        BaseAdapter adapter;
        int seekPosition;
        if(this.activity.isPlaylistActive()) {
            if("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.STATE");
                intent.getIntExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 0);
                // The STATE extra carries a PlaybackState constant name and valueOf turns it back
                // into the enum, so the sender must use the exact constant names.
                switch (PlaybackState.valueOf(state)) {
                    case Stopped: {
                        // onStop clears seekBar, so the first stop after a restart looks the view
                        // up again before resetting it to 0.
                        if(this.activity.seekBar == null) {
                            this.activity.seekBar = (SeekBar)this.activity.findViewById(R.id.seekbar);
                        }

                        if(this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }

                        this.activity.setCurrentTime("0:00");
                        this.activity.updatePlayPauseButtons(false);
                        // The timer is stopped and the time view forced visible, so the view is
                        // shown whatever the timer last did to it; the same pair repeats for
                        // Preparing and Playing, while only Paused starts the timer.
                        if(this.activity.progressUpdater != null && this.activity.currentTimeView != null) {
                            this.activity.progressUpdater.stop();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        // The title is cleared unless it already shows the no_track text, so a
                        // stopped player keeps that placeholder but drops a leftover track name.
                        if(this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    }
                    // Preparing shows the upcoming track's text and the pause button early, and
                    // rewinds seek bar and time to zero before any position update arrives.
                    case Preparing: {
                        if(this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }

                        this.activity.updatePlayPauseButtons(true);
                        if(this.activity.progressUpdater != null && this.activity.currentTimeView != null) {
                            this.activity.progressUpdater.stop();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        if(this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }

                        this.activity.setCurrentTime("0:00");
                        break;
                    }
                    // updateNowPlaying re-reads title, position and the playing flag from the
                    // service instead of from this intent.
                    case Playing: {
                        this.activity.updateNowPlaying();
                        this.activity.updatePlayPauseButtons(true);
                        if(this.activity.progressUpdater != null && this.activity.currentTimeView != null) {
                            this.activity.progressUpdater.stop();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    // Paused leaves seek bar and time where they were and only starts the progress
                    // timer.
                    case Paused: {
                        this.activity.updatePlayPauseButtons(false);
                        if(this.activity.progressUpdater != null) {
                            this.activity.progressUpdater.start();
                        }
                        break;
                    }
                    default:
                        break;
                }

                // Rows are redrawn after any state change so the list can show the new state of
                // the current track.
                adapter = (BaseAdapter)this.activity.getListAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED".equals(action)) {
                // Without a seek bar (not looked up yet, or cleared by onStop) only the time label
                // changes; a missing extra counts as position 0.
                if(this.activity.seekBar != null) {
                    seekPosition = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(seekPosition);
                    this.activity.setCurrentTime(TimeFormat.formatDuration(seekPosition));
                }
                else {
                    seekPosition = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
                    this.activity.setCurrentTime(TimeFormat.formatDuration(seekPosition));
                }
            }
            else if("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String trackText = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes the no_track placeholder; a real text is
                // blanked while the service is Stopped unless the title already shows that
                // placeholder, matching the Stopped branch above.
                if(trackText == null || trackText.length() == 0) {
                    trackText = this.activity.getString(R.string.no_track);
                }
                else if(this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                    trackText = "";
                }

                this.activity.setTrackTitle(trackText);
            }
            else if(!"com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED".equals(action)) {
                if("com.mivorio.dev276233.app433380.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.ERROR_MESSAGE");
                    if(errorMessage != null) {
                        this.activity.setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }
}
