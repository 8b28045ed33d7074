/*
 * Turns the audio service's broadcasts into updates of the Radio85034 screen. State changes switch
 * the play and pause buttons, the blinking time display and the seek bar. Position broadcasts move
 * the seek bar and the elapsed time, and text and error broadcasts replace the track title. Every
 * broadcast is dropped unless the activity's playlist is the one the service holds, so a service
 * playing another list never changes this screen. The receiver keeps the activity given to its
 * constructor and works directly on its package-visible fields. The activity registers it in
 * onStart and unregisters it in onStop.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio85034$AudioServiceReceiver extends BroadcastReceiver {
        final Radio85034 activity;

        public Radio85034$AudioServiceReceiver(Radio85034 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // isPlayingThisPlaylist is false while audioService or the activity's playlist is
            // null. Broadcasts that arrive before the service connects, or while it holds another
            // list, are therefore ignored rather than touching a null service.
            if (activity.isPlayingThisPlaylist()) {
                if ("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED".equals(action)) {
                    final String stateString = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 0);
                    // The STATE extra must name a PlaybackState constant; a missing or unknown name
                    // throws.
                    switch (PlaybackState.valueOf(stateString)) {
                        // Preparing shows the pause button, stops the blink and rewinds the seek
                        // bar and time to 0:00, so a new track starts from zero before its first
                        // position broadcast. The title is taken from the service only while it is
                        // connected.
                        case Preparing:
                            if (activity.audioService != null) {
                                activity.setTrackTitle(activity.audioService.getNowPlayingText());
                            }
                            activity.updatePlayPauseButtons(true);
                            activity.stopTimeBlink();
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setCurrentTime("0:00");
                            break;
                        case Paused:
                            activity.updatePlayPauseButtons(false);
                            // Only Paused makes the elapsed time blink through the activity's
                            // progress timer; every other handled state stops it.
                            activity.startTimeBlink();
                            break;
                        case Stopped:
                            activity.resetProgress();
                            activity.updatePlayPauseButtons(false);
                            activity.stopTimeBlink();
                            // After a stop the title is blanked unless it is null or already the
                            // no-track string, so that message stays visible while any other
                            // title, such as the last track name, is cleared.
                            if (activity.statusText != null &&
                                !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                activity.setTrackTitle("");
                            }
                            break;
                        case Playing:
                            // Playing reloads title and position from the service and schedules
                            // the next progress update before the buttons are switched.
                            activity.updatePlaybackState();
                            activity.updatePlayPauseButtons(true);
                            activity.stopTimeBlink();
                            break;
                        default:
                            break;
                    }
                    // Every state change, handled or not, makes the list adapter redraw its rows.
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED".equals(action)) {
                    if (activity.seekBar != null) {
                        // The position is in milliseconds and serves both as seek-bar progress and
                        // as the formatted elapsed time; a missing extra reads as 0. Without a
                        // seek bar only the time text changes.
                        final int positionMillisecs = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(positionMillisecs);
                        activity.setCurrentTime(TimeFormat.formatDuration(positionMillisecs));
                    } else {
                        final int positionMillisecs = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
                        activity.setCurrentTime(TimeFormat.formatDuration(positionMillisecs));
                    }
                } else if ("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String text = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.NOW_PLAYING_TEXT");
                    // Empty or missing text becomes the no-track string. With the service stopped,
                    // non-empty text is blanked unless the current title is null or already the
                    // no-track string, in which case the incoming text is shown.
                    if (text == null || text.length() == 0) {
                        text = activity.getString(R.string.no_track);
                    } else if (activity.audioService != null &&
                            activity.audioService.getState() == PlaybackState.Stopped) {
                        if (activity.statusText != null &&
                            !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                    activity.setTrackTitle(text);
                } else if ("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED".equals(action)) {
                    // Track changes are reflected through the state broadcasts.
                } else if ("com.mivorio.dev276233.app433380.broadcast.ERROR".equals(action)) {
                    // A missing error message leaves the current title as it is.
                    final String error = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.ERROR_MESSAGE");
                    if (error != null) {
                        activity.setTrackTitle(error);
                    }
                }
            }
        }

    }
