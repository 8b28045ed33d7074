/*
 * Turns playback broadcasts from the audio service into screen updates on the Radio85033 activity
 * it was built with. Every broadcast is ignored unless the activity's playlist is the one the
 * service holds. STATE_CHANGED sets the seek bar, elapsed time, play and pause buttons, control
 * fader and title for each PlaybackState, then redraws the list rows. POSITION_CHANGED moves the
 * seek bar and time, and NOW_PLAYING_TEXT_CHANGED and ERROR replace the title. It works only
 * through the activity's package-visible fields and methods, whose view fields can still be null
 * if no lookup has happened yet.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio85033$AudioServiceReceiver extends BroadcastReceiver {

    final Radio85033 activity;

    public Radio85033$AudioServiceReceiver(Radio85033 radio85033) {
        // Created and registered in Radio85033.onStart, then unregistered and dropped in onStop,
        // so each start of the activity gets a fresh receiver.
        this.activity = radio85033;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // If the service or the activity's playlist is null, or the service holds a different
        // playlist, nothing on this screen changes.
        if (this.activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 0);
                // Enum.valueOf needs the STATE extra to hold the exact name of a PlaybackState
                // constant; a missing extra or any other text throws out of onReceive.
                PlaybackState state = PlaybackState.valueOf(stateName);
                switch(state) {
                    case Stopped:
                        // onStop clears seekBar, so it is looked up again here; the layout may
                        // lack one, hence the second null check.
                        if (this.activity.seekBar == null) {
                            this.activity.seekBar = (SeekBar)this.activity.findViewById(R.id.seekbar);
                        }

                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }

                        this.activity.setCurrentTime("0:00");
                        this.activity.updatePlayPauseButtons(false);
                        // The fader is stopped and the elapsed-time view forced visible; both must
                        // exist for either to be touched.
                        if ((this.activity.controlsFader != null) && (this.activity.timeCurrentView != null)) {
                            this.activity.controlsFader.stop();
                            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        // The title is blanked only when it does not already show the no_track
                        // text, so that placeholder survives a stop.
                        if ((this.activity.statusText != null) && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        // Paused starts the fader instead of stopping it, and the time view's
                        // visibility is left to the fader.
                        if (this.activity.controlsFader != null) {
                            this.activity.controlsFader.start();
                        }
                        break;
                    case Playing:
                        // updateNowPlaying refreshes the time and schedules positionUpdater before
                        // the buttons switch to pause.
                        this.activity.updateNowPlaying();
                        this.activity.updatePlayPauseButtons(true);
                        if ((this.activity.controlsFader != null) && (this.activity.timeCurrentView != null)) {
                            this.activity.controlsFader.stop();
                            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Preparing:
                        // While preparing, the title comes straight from the service, and the seek
                        // bar and time reset to zero as for a new track.
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }

                        this.activity.updatePlayPauseButtons(true);
                        if ((this.activity.controlsFader != null) && (this.activity.timeCurrentView != null)) {
                            this.activity.controlsFader.stop();
                            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }

                        this.activity.setCurrentTime("0:00");
                    default:
                }

                // Every state change ends by redrawing the list rows from the adapter.
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.activity.seekBar != null) {
                    // The seek position goes to the bar unchanged and through
                    // TimeFormat.formatDuration to the label, so both use the units of the
                    // service's extra.
                    int seekPosition = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(seekPosition);
                    this.activity.setCurrentTime(TimeFormat.formatDuration(seekPosition));
                } else {
                    // Without a seek bar only the time label moves.
                    this.activity.setCurrentTime(TimeFormat.formatDuration(intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0)));
                }
            } else if ("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.NOW_PLAYING_TEXT");
                // Empty or missing text shows no_track. Otherwise, when the service is stopped and
                // the title shows something other than no_track, the title is blanked, matching
                // the Stopped branch.
                if ((nowPlaying == null) || (nowPlaying.length() == 0)) {
                    nowPlaying = this.activity.getString(R.string.no_track);
                } else if (((this.activity.audioService != null) && (this.activity.audioService.getState() == PlaybackState.Stopped)) && ((this.activity.statusText != null) && !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
                    nowPlaying = "";
                }

                this.activity.setTrackTitle(nowPlaying);
            } else if ("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev276233.app433380.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.ERROR_MESSAGE");
                // A missing message leaves the title as it is.
                if (errorMessage != null) {
                    this.activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
