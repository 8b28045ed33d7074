/*
 * Mirrors the player service's broadcasts into the Radio90068 screen, but only while the bound
 * service holds the activity's own playlist; otherwise every broadcast is dropped. A state change
 * resets or resumes the seek bar, elapsed time, play/pause buttons and progress timer, and then
 * redraws the list. A position change moves the seek bar and time, and a now-playing text or error
 * message replaces the track title. It reads and writes the activity's package-level fields
 * directly and relies on the activity's setters to look up views that are missing.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio90068$AudioServiceReceiver extends BroadcastReceiver {
    final Radio90068 activity;

    public Radio90068$AudioServiceReceiver(Radio90068 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isServicePlayingPlaylist is true only when a service is bound and its playlist is the
        // same playlist as the activity's, so broadcasts about another playlist leave this screen
        // untouched.
        if (this.activity.isServicePlayingPlaylist()) {
            if ("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED".equals(action)) {
                String serviceState = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.STATE");
                intent.getIntExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 0);
                // The STATE extra must name a PlaybackState constant; valueOf throws on a missing
                // or unknown name.
                PlaybackState playbackState = PlaybackState.valueOf(serviceState);
                switch (playbackState) {
                    // A new track is being prepared: the title comes from the service, the pause
                    // button shows, and the position resets to 0 before any POSITION_CHANGED
                    // arrives.
                    case Preparing:
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        this.activity.updatePlayPauseButtons(true);
                        // The timer is stopped and the time made visible only when both the timer
                        // and the time view exist.
                        if (this.activity.progressHelper != null) {
                            if (this.activity.currentTimeView != null) {
                                this.activity.progressHelper.stop();
                                this.activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTime("0:00");
                        break;
                    // refreshNowPlaying re-reads title and position from the service and schedules
                    // the one-second time updater while playing.
                    case Playing: {
                        this.activity.refreshNowPlaying();
                        this.activity.updatePlayPauseButtons(true);
                        if (this.activity.progressHelper != null) {
                            if (this.activity.currentTimeView != null) {
                                this.activity.progressHelper.stop();
                                this.activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    }
                    // Paused keeps the shown position and is the one state that starts the
                    // progress timer.
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        if (this.activity.progressHelper != null) {
                            this.activity.progressHelper.start();
                        }
                        break;
                    case Stopped:
                        // onStop nulls seekBar, so it is looked up again here before being reset
                        // to 0.
                        SeekBar seekBar = this.activity.seekBar;
                        if (seekBar == null) {
                            this.activity.seekBar = (SeekBar)this.activity.findViewById(R.id.seekbar);
                        }
                        seekBar = this.activity.seekBar;
                        if (seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTime("0:00");
                        this.activity.updatePlayPauseButtons(false);
                        if (this.activity.progressHelper != null) {
                            if (this.activity.currentTimeView != null) {
                                this.activity.progressHelper.stop();
                                this.activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        // The title is cleared unless it already shows the no-track text, so a
                        // stopped player keeps that message but drops a stale track name.
                        String statusText = this.activity.statusText;
                        if (statusText != null && !statusText.equals(
                                this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                }
                // Every handled state change redraws the list so its rows reflect the new state.
                BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.activity.seekBar != null) {
                    // The seek bar is moved only when present; the formatted time is set in both
                    // branches.
                    int position = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(TimeFormat.formatDuration(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
                    this.activity.setCurrentTime(TimeFormat.formatDuration(position));
                }
            } else if ("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.NOW_PLAYING_TEXT");
                // A missing or empty text becomes the no-track string; a non-empty text is blanked
                // while the service is stopped, unless the title already shows the no-track text,
                // matching the Stopped handling above.
                if (text == null || text.length() == 0) {
                    text = this.activity.getString(R.string.no_track);
                } else if (this.activity.audioService != null &&
                        this.activity.audioService.getState() == PlaybackState.Stopped) {
                    String statusText = this.activity.statusText;
                    if (statusText != null && !statusText.equals(
                            this.activity.getString(R.string.no_track))) {
                        text = "";
                    }
                }
                this.activity.setTrackTitle(text);
            } else if ("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev276233.app433380.broadcast.ERROR".equals(action)) {
                // An error broadcast without a message leaves the title as it is.
                String message = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.ERROR_MESSAGE");
                if (message != null) {
                    this.activity.setTrackTitle(message);
                }
            }
        }
    }
}
