package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service and reconciles the loaded playlist with the one the
 * service already holds.
 */
final class Radio90061PlaybackConnection implements ServiceConnection {
	private final Radio90061 radio;
	
	Radio90061PlaybackConnection(Radio90061 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// Only a LocalBinder is expected here; any other binder type fails this cast.
		radio.audioService = (AudioService) ((LocalBinder) service).getTarget();
		radio.serviceBound = true;
		
		// Update UI based on playback state
		radio.refreshUi();
		
		// Check player state
		if (null != radio.audioService && radio.isPlayingFromHere() && PlaybackState.Paused == radio.audioService.getState()) {
			radio.progressTimer.start();
		}
		
		// Reconciliation needs both a loaded playlist and a live service; otherwise the sync tasks
		// below never start.
		if (null != radio.playlist && null != radio.audioService) {
			// Compare the loaded playlist to the player's playlist
			final Playlist playerPlaylist = radio.audioService.getPlaylist();
			if (null == playerPlaylist || 0 == playerPlaylist.size()) {
				// The player has no playlist, hand it the loaded one
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.notifyPlaylistChanged();
			} else {
				// The player holds a different playlist, adopt it
				if (radio.playlist.isSamePlaylist(playerPlaylist)) {
					// The service's playlist wins over the loaded one, so the adapter is switched
					// to it too.
					radio.playlist = playerPlaylist;
					
					// Update the adapter
					radio.audioService.notifyPlaylistChanged();
					final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
					if (null != adapter) {
						adapter.setPlaylist(playerPlaylist);
					}
				}
			}
			
			// Sync tasks start only after the playlist is settled, so they work on the final list.
			if (radio.playlistNeedsSync) {
				radio.playTrack(0);
				radio.playlistNeedsSync = false;
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.serviceBound = false;
	}
}
