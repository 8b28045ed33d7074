/*
 * On connect, stores the AudioService, marks the page bound and refreshes its UI. It then matches
 * the page's playlist with the service's and finally carries out a pending sync by playing track
 * 0, after which the flag is cleared.
 */
package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio85030 to the audio service and brings the page's playlist and the service's playlist
 * into line.
 */
final class Radio85030PlaybackConnection implements ServiceConnection {
	final Radio85030 radio;

	Radio85030PlaybackConnection(Radio85030 parent) {
		radio = parent;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// The cast requires a LocalBinder, so the service must run in this process.
		radio.audioService = (AudioService)((LocalBinder)service).getTarget();
		radio.serviceBound = true;
		radio.refreshPlaybackUi();

		// The time display blinks when the service is paused on the playlist this page shows.
		if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
			// The paused check runs before the playlist matching below, against whatever playlists
			// the two sides hold on arrival.
			radio.blinkCurrentTime();
		}

		if (radio.playlist != null && radio.audioService != null) {
			Playlist playlist = radio.audioService.getPlaylist();
			// A non-empty service playlist with the same tracks is adopted, so page, adapter and
			// service share one object. A missing or empty one is replaced by the page's playlist.
			if (playlist != null && playlist.size() != 0) {
				// A non-empty service playlist that differs is kept by the service, while the page
				// keeps its own, and no change is announced.
				if (radio.playlist.isSamePlaylist(playlist)) {
					radio.playlist = playlist;
					// notifyPlaylistChanged follows each adoption, both here and after setPlaylist
					// below.
					radio.audioService.notifyPlaylistChanged();
					PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(playlist);
					}
				}
			} else {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.notifyPlaylistChanged();
			}
			// The pending sync runs only after the two playlists have been matched above.
			if (radio.pendingPlaylistSync) {
				radio.playTrack(0);
				// The flag is cleared right after playTrack(0), so each pending request leads to
				// one start.
				radio.pendingPlaylistSync = false;
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// Only the bound flag is cleared; audioService keeps its last reference.
		radio.serviceBound = false;
	}
}
