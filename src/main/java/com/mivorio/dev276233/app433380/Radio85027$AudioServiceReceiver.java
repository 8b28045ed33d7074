/*
 * Turns player-service broadcasts into updates of the Radio85027 screen, but only while the
 * service plays the same playlist the activity shows. STATE_CHANGED resets or refreshes the seek
 * bar, elapsed-time text, play/pause buttons and positionTimer, then redraws the list.
 * POSITION_CHANGED moves the seek bar and time text, and NOW_PLAYING_TEXT_CHANGED and ERROR
 * rewrite the title line. It works directly on the activity's package-visible fields, so its view
 * lookups fill the same caches the activity's own helpers use.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio85027$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Set once in the constructor and dereferenced in every broadcast without a null check.
     */
    final Radio85027 activity;

    public Radio85027$AudioServiceReceiver(Radio85027 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        String action = intent.getAction();

        // Broadcasts that arrive while the service plays another playlist are dropped whole,
        // including position and error updates.
        if (activity.isServicePlayingPlaylist())
        {
            if ("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED".equals(action))
            {
                String stateName =
                        intent.getStringExtra("com.mivorio.dev276233.app433380.extra.STATE");

                int playerTypeId = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 0);

                // valueOf throws NullPointerException when the STATE extra is missing and
                // IllegalArgumentException for an unknown name, so such a broadcast ends onReceive
                // with an exception.
                PlaybackState state = PlaybackState.valueOf(stateName);
                switch (state)
                {
                    case Stopped:
                        // onStop nulls the cached seek bar, so Stopped looks it up again; the
                        // other states use it only when an earlier lookup left it set.
                        if (activity.seekBar == null)
                        {
                            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null)
                        {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        activity.updatePlayPauseButtons(false);
                        // Paused starts positionTimer, and every other state stops it and sets the
                        // time view VISIBLE again, so nothing the timer did to that view outlasts
                        // the pause.
                        if (activity.positionTimer != null)
                        {
                            if (activity.timeCurrentView != null)
                            {
                                activity.positionTimer.stop();
                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        // The title is blanked only when it does not already read as the no-track
                        // string, so that label survives a stop.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Preparing:
                        // Preparing shows the service's now-playing text and the pause button
                        // before audio starts, and rewinds the shown position to 0:00.
                        if (activity.audioService != null)
                        {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (activity.positionTimer != null)
                        {
                            if (activity.timeCurrentView != null)
                            {
                                activity.positionTimer.stop();
                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (activity.seekBar != null)
                        {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;
                    case Playing:
                        // updateNowPlaying reads the position from the service and, while it
                        // plays, schedules positionUpdater one second later.
                        activity.updateNowPlaying();
                        activity.updatePlayPauseButtons(true);
                        if (activity.positionTimer != null)
                        {
                            if (activity.timeCurrentView != null)
                            {
                                activity.positionTimer.stop();
                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.positionTimer != null)
                        {
                            activity.positionTimer.start();
                        }
                        break;
                }

                // Redrawn after every state so the rows reflect it; getListAdapter is null until
                // refreshList installs an adapter.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED".equals(action))
            {
                // A missing SEEK_POSITION extra counts as 0; the time text is written even without
                // a seek bar, because setTimeText does its own view lookup.
                if (activity.seekBar != null)
                {
                    final int position = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setTimeText(TimeFormat.formatDuration(position));
                }
                else
                {
                    final int position = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormat.formatDuration(position));
                }
            }
            else if ("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlayingText =
                        intent.getStringExtra("com.mivorio.dev276233.app433380.extra.NOW_PLAYING_TEXT");

                // Null or empty text shows the no-track string. For example, a stopped service
                // sending "News" while the title reads "Song" leaves the title blank rather than
                // showing "News".
                if ((nowPlayingText == null) ||
                    (nowPlayingText.length() == 0))
                {
                    nowPlayingText = activity.getString(R.string.no_track);
                }
                else if ((activity.audioService != null) &&
                        (activity.audioService.getState() == PlaybackState.Stopped) &&
                        (activity.statusText != null) &&
                        !activity.statusText.equals(activity.getString(R.string.no_track)))
                {
                    // While stopped, clear the title instead of showing the new text
                    nowPlayingText = "";
                }
                activity.setTrackTitle(nowPlayingText);
            }
            else if ("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if ("com.mivorio.dev276233.app433380.broadcast.ERROR".equals(action))
            {
                // A null error message leaves the title as it was.
                String errorMessage = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
