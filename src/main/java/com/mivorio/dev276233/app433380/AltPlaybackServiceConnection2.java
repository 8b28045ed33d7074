package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the owner to the playback service and reconciles the owner's playlist with the service's.
 */
final class AltPlaybackServiceConnection2 implements ServiceConnection {
	AltPlaybackServiceConnection2(final Radio90064 owner) {
		radio = owner;
	}
	
    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        final LocalBinder binder = (LocalBinder)service;
        radio.audioService = (AudioService)binder.getTarget();
        radio.serviceConnected = true;
		
       	radio.refreshPlaybackUi();
        
        // getState is called only after the null check. A paused playlist gets the time blinking.
        if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
       		radio.progressTicker.start();
       	}
		
        // Both the playlist and the service are needed for the reconciliation below.
        if (radio.playlist == null || radio.audioService == null) {
        	return;
        }
		
		final Playlist servicePlaylist = radio.audioService.getPlaylist();
		// A service with no playlist, or an empty one, takes the owner's playlist.
		if (servicePlaylist == null || servicePlaylist.size() == 0) {
			radio.audioService.setPlaylist(radio.playlist);
			radio.audioService.notifyPlaylistChanged();
			radio.audioService.setAutoPlay(Radio90064.sEnabled);
		} else if (radio.playlist.isSamePlaylist(servicePlaylist)) {
			radio.playlist = servicePlaylist;
			radio.audioService.notifyPlaylistChanged();
			radio.audioService.setAutoPlay(Radio90064.sEnabled);
			
			final PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
			if (adapter != null) {
				adapter.setPlaylist(servicePlaylist);
			}
	    }
		
		// A start asked for before the service connected plays the first track now, then is
		// cleared.
		if (radio.needsPlaylistSync) {
			radio.playTrack(0);
			radio.needsPlaylistSync = false;
		}
    }
    
    @Override
    public final void onServiceDisconnected(final ComponentName className) {
    	radio.serviceConnected = false;
    }
    
    final Radio90064 radio;
}
