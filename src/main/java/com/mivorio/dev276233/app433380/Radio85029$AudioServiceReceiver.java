/*
 * Turns audio service broadcasts into screen updates on the Radio85029 activity, but only while
 * the service is playing that activity's own playlist. STATE_CHANGED switches the play and pause
 * buttons, the progress timer, the seek bar and the track title. POSITION_CHANGED moves the seek
 * bar and the time text, NOW_PLAYING_TEXT_CHANGED and ERROR set the title, and TRACK_CHANGED does
 * nothing. It reads and writes the activity's package-visible fields directly, so it depends on
 * the activity creating it in onStart and unregistering it in onStop.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Used to receive changes in the state of the audio playback.
 */
public class Radio85029$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity whose views and service reference every branch reads and changes; it is fixed
     * at construction, so one receiver serves only the activity that registered it.
     */
    private final Radio85029 radio;

    /**
     * Create an instance of AudioServiceReceiver.
     */
    public Radio85029$AudioServiceReceiver(Radio85029 radio)
    {
        this.radio = radio;
    }

	/**
     * Called when a broadcast from the audio service is received.
     *
     * @param context The Context in which the receiver is running.
     * @param intent The Intent being received.
     */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The action picks the branch below; any action not listed falls through and nothing
		// happens.
		String action = intent.getAction();

        // if this activity's playlist is being played then process the playback messages
		if(radio.isPlayingPlaylist())
		{
			// Broadcasts about some other playlist are skipped entirely, so this screen's controls
			// don't react to playback started from elsewhere.
			if("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED".equals(action))
    		{
    			String stateStr = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.STATE");
    			int playerType = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 0);

        		// Enum.valueOf throws NullPointerException when the STATE extra is missing and
        		// IllegalArgumentException when it names no constant.
        		switch(PlaybackState.valueOf(stateStr))
        		{
        			case Preparing:
        				if(radio.audioService != null)
        					radio.setTrackTitle(radio.audioService.getNowPlayingText());
        				radio.updatePlayPauseButtons(true);
	        			if (radio.progressTimer != null)
	        			{
		        			// The timer is stopped and the time view made visible only when both
		        			// exist, since the time view is looked up lazily by setTimeText.
		        			if (radio.timeCurrentView != null)
		        			{
	        					radio.progressTimer.stop();
	        		        	radio.timeCurrentView.setVisibility(View.VISIBLE);
		        			}
	        			}
        				// A track that is still preparing starts from zero, so the bar and the
        				// time text are reset to "0:00".
        				if(radio.seekBar != null)
        					radio.seekBar.setProgress(0);
        		        radio.setTimeText("0:00");
        		        break;

                	case Playing:
	        			{
	        				radio.updatePlaybackUi();
		        			radio.updatePlayPauseButtons(true);
			    			if(radio.progressTimer != null)
			    			{
			    				if(radio.timeCurrentView != null)
			    				{
			    					radio.progressTimer.stop();
			    		        	radio.timeCurrentView.setVisibility(View.VISIBLE);
			    				}
			    			}
	        			}
        				break;

                	case Paused:
            	        radio.updatePlayPauseButtons(false);
            			if (radio.progressTimer != null)
            				radio.progressTimer.start();
                		break;

                	case Stopped:
	        			// onStop nulls seekBar, so the Stopped case looks it up again before
	        			// resetting it to zero.
	        			if(radio.seekBar == null)
	    					radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
            			if(radio.seekBar != null)
	        				radio.seekBar.setProgress(0);
        		        radio.setTimeText("0:00");
                        radio.updatePlayPauseButtons(false);
                		if(radio.progressTimer != null)
	            		{
	            			if (radio.timeCurrentView != null)
	            			{
	            				radio.progressTimer.stop();
	            		        radio.timeCurrentView.setVisibility(View.VISIBLE);
	            			}
	            		}
        				if(radio.statusText != null)
        				{
        					// The "no track" label is kept; any other title is cleared once
        					// playback stops.
        					if(radio.statusText.equals(radio.getString(R.string.no_track)) == false)
        						radio.setTrackTitle("");
        				}
        				break;

                	default:
                		break;
        		}

        		// Row views are redrawn so that they show the new playback state.
        		BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
        		if(adapter != null)
        			adapter.notifyDataSetChanged();
    		}
    		else if("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED".equals(action))
    		{
	        	// Both branches show the same formatted time; the seek bar is moved only when it
	        	// exists.
	        	if(radio.seekBar != null)
	        	{
	        		int seekPosition = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
	    			radio.seekBar.setProgress(seekPosition);
        			radio.setTimeText(TimeFormat.formatDuration(seekPosition));
	        	}
	        	else
	        	{
	        		int seekPosition = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
        			radio.setTimeText(TimeFormat.formatDuration(seekPosition));
	        	}
    		}
    		else if("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
    		{
    			String textVal = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.NOW_PLAYING_TEXT");
    			// Example: empty text shows the no_track string; non-empty text while the service
    			// is Stopped and the title is not already no_track becomes "", so a stopped screen
    			// shows no stale title.
    			if(textVal == null || textVal.length() == 0)
    				textVal = radio.getString(R.string.no_track);
                else if(radio.audioService != null
                		&& radio.audioService.getState() == PlaybackState.Stopped
                		&& radio.statusText != null
                		&& !radio.statusText.equals(radio.getString(R.string.no_track)))
    			{
    				textVal = "";
    			}

	        	radio.setTrackTitle(textVal);
    		}
    		else if("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED".equals(action))
    		{
    			// nothing to update when the track changes
    		}
    		else if("com.mivorio.dev276233.app433380.broadcast.ERROR".equals(action))
    		{
    			String errorMsg = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.ERROR_MESSAGE");
	        	if(errorMsg != null)
	        	{
	        		radio.setTrackTitle(errorMsg);
	        	}
    		}
		}
	}
}
