/*
 * Mirrors AudioService broadcasts onto the radio screen. State changes drive the title, the
 * play/pause buttons, the time blink and the seek bar. Position updates drive the seek bar and
 * elapsed time, and title and error broadcasts drive the track title. Every branch runs only while
 * the service holds the same logical playlist as the activity, so broadcasts about another
 * playlist are dropped. It reads and writes the activity's package-visible fields directly, and
 * onStart and onStop control when it is registered.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio85022$AudioServiceReceiver extends BroadcastReceiver {
    final Radio85022 activity;

    public Radio85022$AudioServiceReceiver(Radio85022 activity) {
        super();
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean thisPlaylist = this.activity.isPlayingThisPlaylist();
        if (thisPlaylist) {
            if ("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.STATE");
                intent.getIntExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 0);
                // valueOf needs an exact constant name, so a missing STATE extra or an unknown
                // name throws here.
                PlaybackState state = PlaybackState.valueOf(stateString);
                switch (state) {
                    // Preparing takes the title from the service, shows the pause button, stops
                    // the blink, and puts the seek bar and time back to zero.
                    case Preparing:
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }

                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopTimeBlink();
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }

                        this.activity.setTimeText("0:00");
                        break;
                    // Stopped resets progress and shows the play button; the title is blanked
                    // unless it already shows the no_track placeholder.
                    case Stopped:
                        this.activity.resetProgress();
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.stopTimeBlink();
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    // Playing lets updateNowPlaying refresh title, time and buttons and schedule
                    // the next progress update.
                    case Playing:
                        this.activity.updateNowPlaying();
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopTimeBlink();
                        break;
                    // Paused shows the play button and starts the blinking time text.
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.startTimeBlink();
                        break;
                    default:
                        break;
                }

                // Rows are redrawn after every state broadcast so the list reflects the new state.
                BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED".equals(action)) {
                // Both branches set the elapsed time from SEEK_POSITION, default 0; the seek bar
                // moves only once it has been looked up.
                if (this.activity.seekBar != null) {
                    int progress = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(progress);
                    String timeText = TimeFormat.formatDuration(progress);
                    this.activity.setTimeText(timeText);
                } else {
                    int progress = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
                    String timeText = TimeFormat.formatDuration(progress);
                    this.activity.setTimeText(timeText);
                }
            } else if ("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.NOW_PLAYING_TEXT");
                // A non-empty text is blanked when the service is stopped and the title is not the
                // no_track placeholder, matching the Stopped case; a null or empty text becomes
                // that placeholder.
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    if (this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = this.activity.getString(R.string.no_track);
                }

                this.activity.setTrackTitle(nowPlayingText);
            } else if (!"com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev276233.app433380.broadcast.ERROR".equals(action)) {
                String msg = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.ERROR_MESSAGE");
                if (msg != null) {
                    this.activity.setTrackTitle(msg);
                }
            }
        }

    }
}
