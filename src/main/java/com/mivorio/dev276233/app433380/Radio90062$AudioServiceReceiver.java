/*
 * Turns AudioService broadcasts into screen updates on the Radio90062 activity it is built with.
 * Every broadcast is dropped unless the activity's playlist is the one the service is playing.
 * State changes adjust the title, play and pause buttons, seek bar, time text and progress ticker,
 * and then redraw the list rows. Position, now-playing text and error broadcasts each update one
 * field, and track changes do nothing.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio90062$AudioServiceReceiver extends BroadcastReceiver {
    
    final Radio90062 activity;

    public Radio90062$AudioServiceReceiver(final Radio90062 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        // The check runs before the action is read, so broadcasts about another playlist leave the
        // title, buttons and seek bar untouched.
        if (activity.isPlayingPlaylist()) {
            if ("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED".equals(action)) {
                // The audioService state has changed
                String stateName = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.STATE");
                intent.getIntExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 0);
                // valueOf throws if the STATE extra is missing or names no PlaybackState constant,
                // and nothing here catches it.
                PlaybackState newState = PlaybackState.valueOf(stateName);
                switch (newState) {
                // A track being prepared starts from zero: the title is fetched from the service,
                // the pause button is shown, and the seek bar and time are reset to 0:00.
                case Preparing: {
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayControls(true);
                    // The ticker is started only once the time view exists, and the view is made
                    // visible along with it.
                    if (activity.progressTicker != null) {
                        if (activity.timeCurrentView != null) {
                            activity.progressTicker.start();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                    }
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setTimeText("0:00");
                    break;
                }
                // Stopped resets the seek bar, which may not have been looked up yet, sets the
                // time to 0:00 and shows the play button.
                case Stopped: {
                    if (activity.seekBar == null)
                        activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setTimeText("0:00");
                    activity.updatePlayControls(false);
                    if (activity.progressTicker != null) {
                        if (activity.timeCurrentView != null) {
                            activity.progressTicker.start();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                    }
                    // A stopped service clears the title, except when it already shows the
                    // no_track text, which then stays on screen.
                    if (activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                }
                case Playing: {
                    activity.refreshPlaybackUi();
                    activity.updatePlayControls(true);
                    if (activity.progressTicker != null) {
                        if (activity.timeCurrentView != null) {
                            activity.progressTicker.start();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                }
                // Pausing freezes the ticker, and the seek bar and time keep their last values.
                case Paused:
                    activity.updatePlayControls(false);
                    if (activity.progressTicker != null) {
                        activity.progressTicker.stop();
                    }
                    break;
                default:
                    break;
                }

                // Rows are redrawn after any state change so the list shows the new playback
                // state; the adapter must be a BaseAdapter for this cast.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();

            } else if ("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED".equals(action)) {
                // The SEEK_POSITION extra defaults to 0, and the same value drives both the seek
                // bar and the time text; the time is updated even without a seek bar.
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setTimeText(TimeFormat.formatDuration(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormat.formatDuration(position));
                }
            
            } else if ("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.NOW_PLAYING_TEXT");
                // A null or empty text falls back to the no_track string.
                if (nowPlayingText == null || nowPlayingText.length() == 0)
                    nowPlayingText = activity.getString(R.string.no_track);
                else {
                    // A stopped service blanks any real title unless no_track is already showing,
                    // which matches the Stopped branch above.
                    if (activity.audioService != null
                            && activity.audioService.getState() == PlaybackState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) 
                        nowPlayingText = "";
                }
                activity.setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to do
            } else if ("com.mivorio.dev276233.app433380.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.ERROR_MESSAGE");
                // An error message replaces the title, and a missing message leaves the title as
                // it was.
                if (error != null) activity.setTrackTitle(error);
            }
        }

    }
   
    
}
