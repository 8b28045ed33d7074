/*
 * Service callbacks for a Radio90062 screen. On connect it takes the AudioService out of the
 * LocalBinder, marks the service connected and refreshes the playback UI. It starts the progress
 * ticker when isPlayingPlaylist() holds and the service is paused. It then decides which playlist
 * object the service and list adapter share, and only after that runs a pending playTrack(0).
 */
package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service and reconciles the loaded playlist with the one the
 * service already holds.
 */
final class PlaybackConnection implements ServiceConnection {
	/**
	 * The screen whose fields both callbacks read and write.
	 */
	private final Radio90062 radio;
	
	PlaybackConnection(Radio90062 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// Only a LocalBinder is expected here; any other binder type fails this cast.
		radio.audioService = (AudioService) ((LocalBinder) service).getTarget();
		radio.serviceConnected = true;
		
		// Update UI based on playback state
		radio.refreshPlaybackUi();
		
		// Check player state
		if (null != radio.audioService && radio.isPlayingPlaylist() && PlaybackState.Paused == radio.audioService.getState()) {
			radio.progressTicker.start();
		}
		
		// Reconciliation needs both a loaded playlist and a live service; otherwise the sync tasks
		// below never start.
		if (null != radio.playlist && null != radio.audioService) {
			// Compare the loaded playlist to the player's playlist
			final Playlist playerPlaylist = radio.audioService.getPlaylist();
			// An empty service playlist counts as none, so the screen's playlist replaces it.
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
			if (radio.needsPlaylistSync) {
				// The flag is cleared after the call, so the first track plays once per pending
				// request.
				radio.playTrack(0);
				radio.needsPlaylistSync = false;
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService still refers to the lost service.
		radio.serviceConnected = false;
	}
}
