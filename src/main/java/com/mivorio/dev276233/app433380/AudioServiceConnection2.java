package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio service and brings the activity's playlist and the service's
 * playlist into line.
 */
final class AudioServiceConnection2 implements ServiceConnection {
	final Radio85028            radio;

	AudioServiceConnection2(Radio85028 parent) {
		radio = parent;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// The binder must be a LocalBinder; any other binder type fails this cast.
		radio.audioService = (AudioService)((LocalBinder)service).getTarget();
		radio.serviceBound = true;

		radio.refreshPlaybackState();

		// If the service is paused and playing the current playlist, then update the play/pause button to paused
		if (radio.audioService != null && radio.isServicePlayingPlaylist() &&
			radio.audioService.getState()==PlaybackState.Paused) {
			radio.startStatusBlink();
		}

		// Now synchronise the radio playlist with the playlist held by the service
		if (radio.playlist != null && radio.audioService != null) {
			Playlist playlist = radio.audioService.getPlaylist();

			// When the playlists are the same, a non-empty service playlist replaces the activity's. A
			// null or empty one is instead replaced by the activity's playlist.
			if (playlist != null && playlist.size()!=0) {
				if (radio.playlist.isSamePlaylist(playlist)) {
					radio.playlist = playlist;
					radio.audioService.notifyPlaylistChanged();
					// The list adapter is switched to the service's playlist so the list shows
					// what the service plays.
					PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(playlist);
				}	
			} else {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.notifyPlaylistChanged();
			}

			// Apply the repeat and shuffle settings
			if (radio.resumePending) {
				// Applied only while resumePending is set, after the playlists have been synced.
				radio.updateListView(radio.getListView());
			}
		}
	}

	/**
	 * Only the bound flag is cleared; audioService keeps its last reference.
	 */
	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// This is called when the connection with the service has been unexpectedly disconnected -- 
		// that is, its process crashed.
		radio.serviceBound = false;
	}
}
