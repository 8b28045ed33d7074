/*
 * Turns the audio service's broadcasts into updates of the Radio85028 screen. Playback state
 * switches the play/pause buttons, the status timer, the seek bar and the time text. Position
 * broadcasts move the seek bar and time, now-playing text sets the title, and errors show their
 * message as the title. The activity registers it in onStart and unregisters it in onStop. Every
 * broadcast is dropped unless the activity's playlist is the one the service holds, so a service
 * playing another list never touches this screen.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio85028$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views and playback fields every branch writes; the constructor sets it once.
     */
    final Radio85028 activity;

    public Radio85028$AudioServiceReceiver(Radio85028 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Checked before the action is looked at, so no broadcast reaches the screen, not even an
        // error, while the service holds another playlist or the activity has no service
        // reference.
        if (!this.activity.isServicePlayingPlaylist()) {
            return;
        }

        if ("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.STATE");
            intent.getIntExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 0);
            // valueOf throws if the STATE extra is missing or names no PlaybackState constant, so
            // the sender has to put one of the enum's names there.
            switch (PlaybackState.valueOf(state)) {
                // Preparing already shows the pause button and resets the position to the start;
                // the seek bar is zeroed only if the activity has already looked it up.
                case Preparing:
                    if (this.activity.audioService != null) {
                        this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                    }

                    this.activity.updatePlayPauseButtons(true);
                    this.activity.stopStatusBlink();
                    if (this.activity.seekBar != null) {
                        this.activity.seekBar.setProgress(0);
                    }

                    this.activity.setTimeText("0:00");
                    break;
                case Stopped:
                    // Stopped goes through resetProgress, which, unlike the Preparing branch,
                    // looks the seek bar up by id when it isn't cached yet.
                    this.activity.resetProgress();
                    this.activity.updatePlayPauseButtons(false);
                    this.activity.stopStatusBlink();
                    // A stop blanks the title unless it already shows the no-track text, so that
                    // placeholder survives the stop.
                    if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        this.activity.setTrackTitle("");
                    }
                    break;
                case Playing:
                    // refreshPlaybackState reads the position from the service and, while it
                    // plays, schedules the progress updater one second later.
                    this.activity.refreshPlaybackState();
                    this.activity.updatePlayPauseButtons(true);
                    this.activity.stopStatusBlink();
                    break;
                case Paused:
                    // Paused is the only state that starts the status timer; Preparing, Stopped
                    // and Playing all stop it.
                    this.activity.updatePlayPauseButtons(false);
                    this.activity.startStatusBlink();
                    break;
                default:
                    break;
            }

            // Every state broadcast redraws the list rows, including a state the switch above
            // ignores.
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        else if ("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED".equals(action)) {
            // A missing SEEK_POSITION counts as 0. The time text follows the position even when
            // the seek bar hasn't been looked up yet.
            if (this.activity.seekBar != null) {
                int position = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
                this.activity.seekBar.setProgress(position);
                this.activity.setTimeText(TimeFormat.formatDuration(position));
            }
            else {
                int position = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
                this.activity.setTimeText(TimeFormat.formatDuration(position));
            }
        }
        else if ("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // Empty or missing text becomes the no-track string. Real text is blanked instead when
            // the service is stopped and the title isn't already the no-track string, which
            // matches what the Stopped state does.
            String text = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.NOW_PLAYING_TEXT");
            if (text != null && text.length() != 0) {
                if (this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped
                        && this.activity.statusText != null
                        && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                    text = "";
                }
            }
            else {
                text = this.activity.getString(R.string.no_track);
            }

            this.activity.setTrackTitle(text);
        }
        else if ("com.mivorio.dev276233.app433380.broadcast.ERROR".equals(action)) {
            // A null message leaves the current title in place.
            String message = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.ERROR_MESSAGE");
            if (message != null) {
                this.activity.setTrackTitle(message);
            }
        }
    }
}
