/*
 * Turns the audio service's broadcasts into updates of the owning activity's player views. A
 * playback state change resets or keeps the seek bar, time text, play/pause buttons and title. A
 * position update moves the seek bar and clock, a now-playing update sets the title, and an error
 * shows its message as the title. All handling depends on the service playing the activity's own
 * playlist, so broadcasts about another playlist leave the screen unchanged. The receiver writes
 * straight into the activity's package-visible fields and looks up any view the activity has not
 * cached yet.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio90067$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity whose fields and views every broadcast updates; it is set once, in the
     * constructor.
     */
    final Radio90067 activity;

     public Radio90067$AudioServiceReceiver(Radio90067 activity) {
        this.activity = activity;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Nothing happens unless the service holds a playlist that isSamePlaylist matches with the
        // activity's; the check is false while either the service or the playlist is null.
        if (activity.isServicePlayingPlaylist()) {
            if ("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED".equals(action)) {
                String serviceState = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.STATE");
                intent.getIntExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 0);
                // valueOf throws for a missing or unknown state name, so the service has to send a
                // PlaybackState enum name with every STATE_CHANGED broadcast.
                PlaybackState state = PlaybackState.valueOf(serviceState);
                switch (state) {
                    case Stopped:
                        // onStop clears the cached seek bar, so it is looked up again here before
                        // being reset to zero.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");
                        activity.updatePlayPauseButtons(false);

                        // Stopping the position updater and forcing the time view visible leaves
                        // the clock steady at its reset value; only the Paused case starts the
                        // updater.
                        if ((activity.positionUpdater != null) && (activity.currentTimeView != null)) {
                            activity.positionUpdater.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.statusText != null) {
                            // The title is cleared only when it is not already the no-track text,
                            // so that text stays on screen after a stop.
                            if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                                activity.setTrackTitle("");
                            }
                        }
                        break;

                    case Preparing:
                        // While preparing, the title comes from the service's own now-playing
                        // text, and the clock and seek bar restart at zero.
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if ((activity.positionUpdater != null) && (activity.currentTimeView != null)) {
                            activity.positionUpdater.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }

                        activity.setCurrentTimeText("0:00");
                        break;

                    case Playing:
                        // Playing delegates the title and clock to updateNowPlaying, which also
                        // schedules the one-second position runnable.
                        activity.updateNowPlaying();
                        activity.updatePlayPauseButtons(true);
                        if ((activity.positionUpdater != null) && (activity.currentTimeView != null)) {
                            activity.positionUpdater.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        // Paused leaves the seek bar and clock as they are and only starts the
                        // position updater.
                        if (activity.positionUpdater != null) {
                            activity.positionUpdater.start();
                        }
                    break;
                }

                // Each state change redraws the rows, so the list shows the new current track and
                // state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED".equals(action)) {
                // The same SEEK_POSITION value, defaulting to 0, drives both the seek bar progress
                // and the time text; without a seek bar only the text changes.
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra(
                            "com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText(TimeFormat.formatDuration(position));
                } else {
                   int position = intent.getIntExtra(
                        "com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
                   activity.setCurrentTimeText(TimeFormat.formatDuration(position));
                }
            } else if ("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String title = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.NOW_PLAYING_TEXT");
                // A missing or empty text falls back to the no-track string. A non-empty text that
                // arrives while the service is stopped is blanked, unless the current title is
                // already the no-track string.
                if (title == null || title.length() == 0) {
                    title = activity.getString(R.string.no_track);
                } else if (activity.audioService != null &&
                        activity.audioService.getState() ==
                        PlaybackState.Stopped) {
                    if (activity.statusText != null) {
                        if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                            title = "";
                        }
                    }
                }
                activity.setTrackTitle(title);
            } else if ("com.mivorio.dev276233.app433380.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra(
                        "com.mivorio.dev276233.app433380.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the current title in place.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
