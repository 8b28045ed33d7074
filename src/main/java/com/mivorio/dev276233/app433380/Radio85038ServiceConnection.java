package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Helper class for service binding
final class Radio85038ServiceConnection implements ServiceConnection {
    final Radio85038 radio;
    
    Radio85038ServiceConnection(Radio85038 radio) {
        this.radio = radio;
    }
    
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
        // Any other binder type throws ClassCastException here.
        LocalBinder binder = (LocalBinder)service;
        radio.audioService = (AudioService)binder.getTarget();
        radio.serviceBound = true;
        
        radio.updatePlaybackViews();
        
        // Reflect a paused state if this playlist is the one being played
        if(radio.audioService != null && radio.isServicePlayingThisPlaylist()) {
            PlaybackState state = radio.audioService.getState();
            if(state == PlaybackState.Paused) radio.startTimeBlink();
        }
        
        // Sync our playlist with the service playlist if needed
        if(radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();

            // An empty or missing service playlist is replaced by this activity's playlist.
            // The service takes the playlist and is told of it.
            if(servicePlaylist == null || servicePlaylist.size() == 0) {
                // Service playlist is null or empty, so set it to our playlist
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.notifyPlaylistChanged();
            }
            else if(radio.playlist.isSamePlaylist(servicePlaylist)) {
                // Service holds the same playlist as this activity, so use the service copy
                radio.playlist = servicePlaylist;
                // The activity takes over the service's playlist. The adapter below is switched to
                // it so the list matches the service.
                radio.audioService.notifyPlaylistChanged();
                
                // The cast assumes a PlaylistAdapter; a null adapter is skipped.
                PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                if(adapter != null) adapter.setPlaylist(servicePlaylist);
            }
            
            // Restore playlist and repeat states if needed
            if(radio.pendingPlaylistRestore) {
                // Saved playlist and repeat states are restored only when pendingPlaylistRestore
                // is set, and only if both a playlist and the service exist.
                radio.playTrack(0);
                radio.pendingPlaylistRestore = false;
            }
        }
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        radio.serviceBound = false;
	}
}
