/*
 * Keeps the activity's playback controls in step with broadcasts from the audio service. onReceive
 * ignores every broadcast unless the activity's playlist is the one the service holds, then
 * branches on the action. State changes start or stop the position ticker, switch play and pause
 * buttons and redraw the list; position changes move the seek bar and elapsed text; now-playing
 * text and error broadcasts set the track title. It reads and writes the activity's package fields
 * directly (seekBar, positionTicker, currentTimeView, statusText), so any of them may still be
 * null when a broadcast arrives.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio85043$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity registers this receiver in onStart and unregisters it in onStop, so broadcasts
     * reach it only while the activity is started.
     */
    public Radio85043$AudioServiceReceiver(Radio85043 activity1)
    {
        super();
        activity = activity1;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String text;
        int seekPosition;
        String action;
        BaseAdapter adapter;

        action = intent.getAction();
        // Broadcasts about some other playlist change nothing here, so playback started elsewhere
        // does not move this screen's controls.
        if (activity.isPlayingFromPlaylist()) {
            if ("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED".equals(action)) {
                String byName = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.STATE");
                intent.getIntExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 0);
                // The state extra carries an enum constant name; PlaybackState.valueOf throws if
                // the extra is missing or names no constant, so the sender must put a valid name
                // there.
                switch (PlaybackState.valueOf(byName)) {
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        // Stops the ticker that the Paused branch starts and makes the
                        // elapsed-time view visible again before the time is reset to 0:00.
                        if (activity.positionTicker != null && activity.currentTimeView != null) {
                            activity.positionTicker.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setElapsedText("0:00");
                        break;
                    case Stopped:
                        // The seek bar is looked up again because onStop sets the field to null
                        // and only this branch finds it anew.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setElapsedText("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.positionTicker != null && activity.currentTimeView != null) {
                            activity.positionTicker.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked only when it is not already the no-track text, so
                        // that placeholder survives a stop.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // updatePlaybackUi re-reads the position from the service and, while
                        // playing, schedules the activity's position updater.
                        activity.updatePlaybackUi();
                        activity.updatePlayPauseButtons(true);
                        if (activity.positionTicker != null && activity.currentTimeView != null) {
                            activity.positionTicker.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        // Only Paused starts the ticker; Preparing, Stopped and Playing all stop
                        // it.
                        if (activity.positionTicker != null) {
                            activity.positionTicker.start();
                        }
                        break;
                    default:
                        break;
                }
                // Every state change, including unknown ones that hit the default case, redraws
                // the list rows from the new state.
                adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED".equals(action)) {
                // The position extra defaults to 0 when absent and drives both the seek bar, when
                // found, and the elapsed text.
                if (activity.seekBar != null) {
                    seekPosition = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setElapsedText(TimeFormat.formatDuration(seekPosition));
                } else {
                    seekPosition = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
                    activity.setElapsedText(TimeFormat.formatDuration(seekPosition));
                }
            } else if ("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                text = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.NOW_PLAYING_TEXT");
                // Missing or empty text falls back to the no-track string; non-empty text is
                // blanked when the service is stopped and the title is not that placeholder, as
                // the Stopped branch does.
                if (text != null && text.length() != 0) {
                    if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped &&
                        activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(text);
            } else if ("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev276233.app433380.broadcast.ERROR".equals(action)) {
                text = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.ERROR_MESSAGE");
                // A missing error message leaves the current title in place.
                if (text != null) {
                    activity.setTrackTitle(text);
                }
            }
        }
    }

    final Radio85043 activity;
}
