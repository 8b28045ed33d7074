/*
 * Keeps the Radio85036 screen in step with the audio service's broadcasts, but only while the
 * activity's playlist is the one the service holds. STATE_CHANGED maps its state extra to a
 * PlaybackState. It then updates the title, the Play/Pause buttons, the progress timer, the seek
 * bar and the elapsed time, and redraws the list rows. POSITION_CHANGED moves the seek bar and
 * time text. NOW_PLAYING_TEXT_CHANGED and ERROR rewrite the title. All changes go straight into
 * the activity's package-visible fields and helper methods.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio85036$AudioServiceReceiver extends BroadcastReceiver
{
	final Radio85036 activity;
	
	public Radio85036$AudioServiceReceiver(Radio85036 activity)
	{
		this.activity = activity;
	}
	
	@Override
	/** The Audio State has changed or a track has finished. Update the UI if need be. */
	public void onReceive(final Context context, final Intent intent) 
	{
		Radio85036 activity = this.activity;
		String action = intent.getAction();
		// Broadcasts for another playlist are ignored entirely, so a different screen's playback
		// does not disturb this one.
		if (activity.isPlayingCurrentPlaylist())
		{
			if ("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED".equals(action))
	        {
				SeekBar seekBar = activity.seekBar;
	            // The state extra must be the exact name of a PlaybackState constant: Enum.valueOf
	            // throws for a null or unknown name.
	            final String state = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.STATE");
	            final int type = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 0);
	            switch (PlaybackState.valueOf(state))
	            {
	            	// Preparing shows the service's now-playing text, shows Pause, starts the
	            	// timer, and resets the seek bar and time to zero for the new track.
	            	case Preparing: 
	            	{
                        if (activity.audioService != null) { activity.setTrackTitle(activity.audioService.getNowPlayingText()); }
	            		activity.updatePlayPauseButtons(true);
                        if (activity.timeUpdater != null && activity.currentTimeView != null) { activity.timeUpdater.start(); activity.currentTimeView.setVisibility(View.VISIBLE); }
		        		if (seekBar != null) { seekBar.setProgress(0);  }
                        activity.setCurrentTime("0:00");
	            		break;
	            	}
	            	case Playing: 
	            	{
						/* Set the current view and refresh the list */
                        activity.updateNowPlaying();
	            		activity.updatePlayPauseButtons(true);
                        if (activity.timeUpdater != null && activity.currentTimeView != null) { activity.timeUpdater.start(); activity.currentTimeView.setVisibility(View.VISIBLE); }
	            		break;
	            	}
	            	case Paused: 
	    	            activity.updatePlayPauseButtons(false);
                        if (activity.timeUpdater != null) { activity.timeUpdater.stop(); }
	            		break;
	            	case Stopped: 
	            		// The seek bar may have been dropped by onStop, so Stopped looks it up
	            		// again and caches it back on the activity before resetting it to zero.
	            		if (activity.seekBar == null) { activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar); }
		        		if (activity.seekBar != null) { activity.seekBar.setProgress(0); } 
                        activity.setCurrentTime("0:00");
        	            activity.updatePlayPauseButtons(false);
                        if (activity.timeUpdater != null && activity.currentTimeView != null) { activity.timeUpdater.start(); activity.currentTimeView.setVisibility(View.VISIBLE); }
		            	// The title is blanked on stop unless it already shows the no-track
		            	// string, which is left in place.
		            	if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) { activity.setTrackTitle(""); }
	            		break;
            		default: break;
	            }
				// Every state change redraws the rows so each row's playback state matches the
				// service.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) { adapter.notifyDataSetChanged(); }
	        }
	        else if ("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED".equals(action))
	        {
				SeekBar seekBar = activity.seekBar;
	            // A missing position extra counts as 0; the formatted time is shown whether or not
	            // a seek bar exists.
	            final int position = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
				if (seekBar != null) 
				{ 
					seekBar.setProgress(position); 
	            	activity.setCurrentTime(TimeFormat.formatDuration(position));
				} 
				else 
				{ 
	            	activity.setCurrentTime(TimeFormat.formatDuration(position));
				}
	        }
	        else if ("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
	        {
	            final String text = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.NOW_PLAYING_TEXT");
	            String titleText;
	            // An empty text shows the no-track string. Otherwise the text is used unless the
	            // service is stopped and the title holds something else. Example: service Stopped
	            // and title Song A gives an empty title, while Playing gives the new text.
	            if (text == null || text.length() == 0)
	            {
	                titleText = activity.getString(R.string.no_track);
	            }
	            else if (activity.audioService == null || activity.audioService.getState() != PlaybackState.Stopped || activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track)))
	            {
	        		titleText = text;
	            }
	            else
	            {
	                titleText = "";
	            }
                activity.setTrackTitle(titleText);
	        }
	        else if ("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED".equals(action))
	        {
	        }
	        else if ("com.mivorio.dev276233.app433380.broadcast.ERROR".equals(action))
	        {
	            final String errorMessage = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.ERROR_MESSAGE");
	            // An error broadcast without a message leaves the title unchanged.
	            if (errorMessage != null) 
	            {
	                activity.setTrackTitle(errorMessage); 
	            } 
	        }
		}
	}
}
