package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the owner to the playback service and reconciles the owner's playlist with the service's.
 */
final class PlaybackServiceConnection5 implements ServiceConnection {
	PlaybackServiceConnection5(final Radio90063 owner) {
		radio = owner;
	}
	
    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        final LocalBinder binder = (LocalBinder)service;
        radio.audioService = (AudioService)binder.getTarget();
        radio.serviceConnected = true;
		
       	radio.getSharedState();
       	radio.refreshPlaybackUi();
        
        // getState is called only after the null check. A paused playlist gets an extra UI update.
        if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
       		radio.updatePlaybackUi();
       	}
		
        // Both the playlist and the service are needed for the reconciliation below.
        if (radio.playlist == null || radio.audioService == null) {
        	return;
        }
		
		final Playlist servicePlaylist = radio.audioService.getPlaylist();
		// A service with no playlist, or an empty one, takes the owner's playlist.
		if (servicePlaylist == null || servicePlaylist.getCount() == 0) {
			radio.audioService.setPlaylist(radio.playlist);
			radio.audioService.syncPlaylist();
			radio.audioService.setPlayActive(radio.isPlayActive());
		} else if (radio.playlist.hasSameContent(servicePlaylist)) {
			radio.playlist = servicePlaylist;
			radio.audioService.syncPlaylist();
			radio.audioService.setPlayActive(radio.isPlayActive());
			radio.isPlayActive();
			
			final PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
			if (adapter != null) {
				adapter.setPlaylist(servicePlaylist);
			}
	    }
		
		radio.isPlayActive();
		// The cache pass runs only when a sync has been requested.
		if (radio.needsPlaylistSync) {
			radio.configureCacheVisibility();
			radio.cacheSync();
		}
    }
    
    @Override
    public final void onServiceDisconnected(final ComponentName className) {
    	radio.serviceConnected = false;
    }
    
    final Radio90063 radio;
}
