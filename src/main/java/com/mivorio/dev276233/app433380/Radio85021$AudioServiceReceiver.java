/*
 * Relays the audio service's broadcasts into the owning Radio85021 activity's widgets, but only
 * while the service holds the activity's own playlist. Broadcasts about any other playlist change
 * nothing. The activity registers this receiver in onStart for five actions and unregisters it in
 * onStop, and each action is told apart by its full string. A state change drives the play and
 * pause buttons, seek bar, time text, title and progress timer, then redraws the list. Position,
 * now-playing text and error broadcasts only touch the time text or the title, through the
 * activity's setters and package-visible fields, any of which may be null.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Handles intents from the audio service.
 */
public class Radio85021$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity.
     */
    final Radio85021 activity;

    /**
     * Creates a new {@code AudioServiceReceiver} instance.
     */
    public Radio85021$AudioServiceReceiver(Radio85021 activity) {
        super();
        this.activity = activity;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isServicePlayingPlaylist compares the service's playlist with the activity's and is
        // false whenever either is null. Without this gate every broadcast would repaint the
        // controls, even while the service plays a different playlist.
        if (activity.isServicePlayingPlaylist()) {
            if ("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.STATE");
                intent.getIntExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold the exact name of a PlaybackState constant, because
                // valueOf throws for a null or unknown name.
                PlaybackState state = PlaybackState.valueOf(stateString);
                
                switch (state) {
                case Stopped:
                    // Stopped rewinds the display. The seek bar is looked up on demand because
                    // onStop clears that field, and then its progress and the time text go back to
                    // zero.
                    if (activity.seekBar == null) {
                        activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                    }
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setTimeText("0:00");
                    activity.updatePlayPauseButtons(false);
                    // Stopping the timer and then forcing the time view visible leaves the view
                    // shown, whatever the timer last did to it. Both null checks are needed
                    // because either field can be missing.
                    if (activity.progressTimer != null) {
                        if (activity.timeCurrentView != null) {
                            activity.progressTimer.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                    }
                    // The title is blanked only when it is not already the no-track text, so that
                    // placeholder survives a stop.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                case Playing:
                    activity.updateNowPlaying();
                    activity.updatePlayPauseButtons(true);
                    if (activity.progressTimer != null) {
                        if (activity.timeCurrentView != null) {
                            activity.progressTimer.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                // Paused is the only handled state that starts the progress timer; Stopped,
                // Playing and Preparing all stop it.
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    if (activity.progressTimer != null) {
                        activity.progressTimer.start();
                    }
                    break;
                // Preparing takes the title from the service when one is bound, shows the pause
                // button and resets the position display to zero before playback begins.
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    if (activity.progressTimer != null && activity.timeCurrentView != null) {
                        activity.progressTimer.stop();
                        activity.timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setTimeText("0:00");
                    break;
                default:
                    break;
                }
                
                // Redrawing the list lets its rows pick up the new state. The adapter is null
                // until refreshList has installed one.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek bar is moved only when it is already cached, but the time text is
                // updated either way. The text is formatted by TimeFormat from the SEEK_POSITION
                // extra, which defaults to 0 when the extra is absent.
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setTimeText(TimeFormat.formatDuration(position));
                }
                else {
                    int position = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormat.formatDuration(position));
                }
            }
            else if ("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows the no-track placeholder. A real text is replaced
                // by an empty title when the service is stopped and the current title is not the
                // placeholder, the same rule the Stopped branch applies, so a stopped player keeps
                // a blank title.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = activity.getString(R.string.no_track);
                }
                else {
                    if (activity.audioService != null
                            && activity.audioService.getState() == PlaybackState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                }
                activity.setTrackTitle(nowPlaying);
            }
            else if ("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changes need no handling here.
            }
            else if ("com.mivorio.dev276233.app433380.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.ERROR_MESSAGE");

                // A null message leaves the current title in place.
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
