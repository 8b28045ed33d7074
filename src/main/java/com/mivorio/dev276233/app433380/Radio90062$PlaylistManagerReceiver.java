/*
 * Reacts to the playlist manager service's broadcasts for the Radio90062 activity. A loaded or
 * expanded playlist is taken from Radio90062_PlaylistManager's current playlist and given the
 * saved repeat and playlist modes. It is then synced with AudioService and shown in the list, and
 * it is handed back to the service when the service was on it. A failed load starts an expansion,
 * and an expansion error hides the refresh spinner.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90062$PlaylistManagerReceiver extends BroadcastReceiver {
    
    final Radio90062 activity;

	public Radio90062$PlaylistManagerReceiver(final Radio90062 activity) {
	    this.activity = activity;
    }

	@Override
	public void onReceive(Context context, Intent intent) {

	    String action = intent.getAction();
	    if ("com.mivorio.dev276233.app433380.Radio90062.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {	    	
	        // This is computed before activity.playlist is replaced, so it compares the service's
	        // playlist with the previous list; a service with no playlist counts as playing it.
	        boolean playing = activity.audioService != null 
	        		&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)); 

	        PlaylistMode mode = activity.getPlaylistMode();
	    	Playlist playlist = Radio90062_PlaylistManager.getCurrentPlaylist();
	        if (playlist != null) {
	        	activity.playlist = playlist;
                // A loaded playlist takes the saved repeat mode and the current playlist mode,
                // before it is synced with the service.
                activity.playlist.setRepeatMode(activity.getRepeatMode());
                activity.playlist.setPlaylistMode(mode);
                activity.syncServicePlaylist(activity.playlist);
	            
	            activity.updateListAdapter(activity.getListView());

	            // Only a loaded playlist is saved back here, because the expansion request already
	            // asks the manager to save afterwards.
	            activity.savePlaylist();
	            
	            if (playing) {
                    activity.audioService.setPlaylist(activity.playlist);
	                activity.audioService.notifyPlaylistChanged();
	            }
	            
				activity.refreshPlaybackUi();
	            // When the service is paused on this playlist, the progress ticker is stopped.
	            if (activity.audioService != null && activity.isPlayingPlaylist() 
	            		&& activity.audioService.getState() == PlaybackState.Paused) {
	                if (activity.progressTicker != null) {
	                    activity.progressTicker.stop();
	                }
				}
	        }
		} else if ("com.mivorio.dev276233.app433380.Radio90062.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no saved playlist to load, the activity rebuilds the playlist by expansion,
			// which ends in PLAYLIST_EXPANDED or ERROR.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev276233.app433380.Radio90062.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean playing = activity.audioService != null 
					&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
	    	Playlist playlist = Radio90062_PlaylistManager.getCurrentPlaylist();
	        if (playlist != null) {
	        	activity.playlist = playlist;

                PlaylistMode mode = activity.getPlaylistMode();
                activity.playlist.setRepeatMode(activity.getRepeatMode());
                activity.playlist.setPlaylistMode(mode);
                activity.syncServicePlaylist(activity.playlist);
                
				activity.updateListAdapter(activity.getListView());
	            
	            if (playing) {
                    activity.audioService.setPlaylist(activity.playlist);
	                activity.audioService.notifyPlaylistChanged();
	            }
			}
            // The spinner is hidden even when the manager has no current playlist.
            activity.hideRefreshProgress();
		} else if ("com.mivorio.dev276233.app433380.Radio90062.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// nothing to do
		} else if ("com.mivorio.dev276233.app433380.Radio90062.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusText = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS");
			if (statusText != null) {
				// Only ERROR_EXPANDING hides the spinner and other statuses are ignored; a status
				// that names no constant makes valueOf throw.
				PlaylistStatus status = PlaylistStatus.valueOf(statusText);
	            switch (status) {
	            case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
	            default:
					break;
	            }
			}
			
		} 
	}
    
}
