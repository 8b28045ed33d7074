/*
 * Reacts to PlaylistManager broadcasts for Radio85037. On a load or an expansion, the playlist is
 * taken from the manager's static slot, given the saved repeat mode and playlist mode, and made
 * the activity's playlist. It is then pushed into the audio service unless the service holds an
 * unrelated playlist; the service's current track and playback state carry over. The list is then
 * redrawn. A failed load starts an expansion, and an expansion error hides the refresh progress.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles PlaylistManager broadcasts. LOADED and EXPANDED adopt the manager's playlist the same
 * way; LOADED also saves it and refreshes now playing, while EXPANDED always hides the refresh
 * progress. NOT_LOADED starts an expansion.
 */
public class Radio85037$PlaylistManagerReceiver extends BroadcastReceiver
{
	/**
	 * The activity whose playlist, service reference and list this receiver updates.
	 */
	final Radio85037 activity;
	
	public Radio85037$PlaylistManagerReceiver(Radio85037 activity)
	{
		this.activity = activity;
	}
	
	@Override
	/** 
	 * The Playlist has been Loaded, Saved, or Expanded.
	 * Update the UI if need be. 
	 */
	public void onReceive(final Context context, final Intent intent) 
	{
		Radio85037 activity = this.activity;
		String action = intent.getAction();
		if ("com.mivorio.dev276233.app433380.Radio85037.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // needPlay is computed before activity.playlist is replaced, so it compares the
            // service's playlist with the old one.
            boolean needPlay = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// -1 stands for "no track found". It is applied to the playlist only if isValidIndex
			// accepts it.
			int trackIndex = -1;
        	Radio85037 parent = activity;
            Playlist currentPlaylist;
            RepeatMode mode;
            /* Create a playlist with the selected shuffle mode. */
            PlaylistMode ringtoneMode = parent.getPlaylistMode();
            mode = activity.getRepeatMode();
            // The manager hands the playlist back through a static slot; null means nothing is
            // adopted and the UI is left as is.
            currentPlaylist = Radio85037_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) 
            { 
                // The modes are applied after adoption, so they override whatever modes the loaded
                // playlist carried.
                activity.playlist = currentPlaylist; 
                activity.playlist.setRepeatMode(mode); 
                activity.playlist.setPlaylistMode(ringtoneMode); 
	        
                // do/while(false) lets break skip the service update when there is no service or
                // playlist, or when the service holds an unrelated playlist.
                do 
                {
                    if (parent.audioService == null || parent.playlist == null) { break; }
                    currentPlaylist = parent.audioService.getPlaylist();
                    if (currentPlaylist != null)
                    {
                        // When the service holds an equivalent but separate playlist, its current
                        // track carries over. The track is found by index if the items agree, then
                        // by the item itself, then by URI. An index that is still invalid leaves
                        // the current index unchanged.
                        if (!currentPlaylist.equals(parent.playlist))
	        	        {
                            /* A different playlist is in the service: leave it alone. */
                            if (!currentPlaylist.isSamePlaylist(parent.playlist)) { break; }
        	                trackIndex = currentPlaylist.getCurrentIndex();
        	                if (trackIndex == -1 || !AudioItem.isSameItem(currentPlaylist.getItem(trackIndex), parent.audioService.getCurrentItem()))
        	                {
        	            	    trackIndex = -1;
                                AudioItem item = parent.audioService.getCurrentItem();
                                if (item != null) 
                                { 
                            	    trackIndex = parent.playlist.indexOf(item); 
                            	    if (trackIndex == -1) { trackIndex = parent.playlist.indexOfUri(item.getUri()); }
                                }
                            }
        	                if (parent.playlist.isValidIndex(trackIndex)) { parent.playlist.setCurrentIndex(trackIndex); }
                        }
	                    // The service state is copied so the list shows the right playing state.
	                    parent.playlist.setPlaybackState(parent.audioService.getState()); 
                    }
	                // Reached when the service had no playlist, the same object, or an equivalent
	                // one. An unrelated playlist breaks out before this point, so the service
	                // keeps it.
	                parent.audioService.setPlaylist(parent.playlist);
				    parent.audioService.notifyPlaylistChanged();
                } 
                while(false);
			
	            // The list is redrawn even when the service step was skipped, so the new playlist
	            // always shows.
	            activity.refreshList(activity.getListView());

                // Each load is written back through PlaylistManager.
                activity.savePlaylist();
        	    // This push depends on how the service's playlist compared with the old page
        	    // playlist, not the new one. It can therefore run whether or not the block above
        	    // ran.
        	    if (needPlay) 
			    { 
				    activity.audioService.setPlaylist(activity.playlist); 
				    activity.audioService.notifyPlaylistChanged(); 
			    }
                /* Set the current view and refresh the list */
                parent.updatePlaybackUi();
                // updatePlaybackUi never stops the blink timer, so a paused service on this
                // playlist has it stopped here.
                if (parent.audioService != null) 
                {
            	    if (parent.isPlayingPlaylist() && parent.audioService.getState() == PlaybackState.Paused)
            	    {
            		    if (parent.timeUpdater != null) { parent.timeUpdater.stop(); }
            	    }
                }
            }
        }
        else if ("com.mivorio.dev276233.app433380.Radio85037.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
        	// Create the initial playlist and load it
        	activity.expandPlaylist();
        }
        else if ("com.mivorio.dev276233.app433380.Radio85037.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // Same steps as the loaded branch, with two differences: the playlist is not saved
            // here, and updatePlaybackUi is not called. expandPlaylist already asks the manager to
            // save after expanding.
            boolean needPlay = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			int trackIndex = -1;
        	Radio85037 parent = activity;
            Playlist currentPlaylist;
            RepeatMode mode;
            /* Create a playlist with the selected shuffle mode. */
            PlaylistMode ringtoneMode = parent.getPlaylistMode();
            mode = activity.getRepeatMode();
            currentPlaylist = Radio85037_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) 
            { 
                activity.playlist = currentPlaylist; 
                activity.playlist.setRepeatMode(mode); 
                activity.playlist.setPlaylistMode(ringtoneMode); 
	        
                // The same service reconciliation as in the loaded branch: unrelated playlists are
                // left alone, and equivalent ones carry their current track over.
                do 
                {
                    if (parent.audioService == null || parent.playlist == null) { break; }
                    currentPlaylist = parent.audioService.getPlaylist();
                    if (currentPlaylist != null)
                    {
                        if (!currentPlaylist.equals(parent.playlist))
	        	        {
                            /* A different playlist is in the service: leave it alone. */
                            if (!currentPlaylist.isSamePlaylist(parent.playlist)) { break; }
        	                trackIndex = currentPlaylist.getCurrentIndex();
        	                if (trackIndex == -1 || !AudioItem.isSameItem(currentPlaylist.getItem(trackIndex), parent.audioService.getCurrentItem()))
        	                {
        	            	    trackIndex = -1;
                                AudioItem item = parent.audioService.getCurrentItem();
                                if (item != null) 
                                { 
                            	    trackIndex = parent.playlist.indexOf(item); 
                            	    if (trackIndex == -1) { trackIndex = parent.playlist.indexOfUri(item.getUri()); }
                                }
                            }
        	                if (parent.playlist.isValidIndex(trackIndex)) { parent.playlist.setCurrentIndex(trackIndex); }
                        }
	                    parent.playlist.setPlaybackState(parent.audioService.getState()); 
                    }
	                parent.audioService.setPlaylist(parent.playlist);
				    parent.audioService.notifyPlaylistChanged();
                } 
                while(false);
			
	            // As in the loaded branch, the list is redrawn whether or not the service was
	            // updated.
	            activity.refreshList(activity.getListView());

        	    if (needPlay) 
			    { 
				    activity.audioService.setPlaylist(activity.playlist); 
				    activity.audioService.notifyPlaylistChanged(); 
			    }
            }
            
            // This sits outside the null check, so the progress is hidden even when the manager
            // handed back no playlist.
            activity.hideRefreshProgress();
        }
		else if ("com.mivorio.dev276233.app433380.Radio85037.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
        }
        else if ("com.mivorio.dev276233.app433380.Radio85037.PlaylistManager.broadcast.ERROR".equals(action))
        {
        	// A broadcast without a status extra is ignored entirely.
        	String errorState = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS");
        	if (errorState != null)
        	{
            	// valueOf throws on an unknown status name; only ERROR_EXPANDING changes the UI.
            	PlaylistStatus status = PlaylistStatus.valueOf(errorState);
            	switch (status)
            	{
            		case ERROR_EXPANDING: activity.hideRefreshProgress(); break;
            		default: break;
            	}
        	}
        }
	}
}
