/*
 * Connects a Radio90065 screen to its AudioService. On connect it stores the service, sets
 * serviceConnected, refreshes the player UI and may start progressTicker, then makes the screen
 * and the service share one playlist instance. A matching non-empty service playlist is adopted by
 * the screen and its adapter. A null or empty one is replaced by the screen's playlist. A pending
 * pendingAudioSync then starts track 0. Disconnect clears only serviceConnected, and audioService
 * keeps its last reference.
 */
package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection6 implements ServiceConnection {
	PlaybackServiceConnection6(Radio90065 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The cast works only for a binder of type LocalBinder, which is the case for a service
		// bound in the same process.
		this.radio.audioService = (AudioService) ((LocalBinder) binder)
				.getTarget();
		this.radio.serviceConnected = true;
		this.radio.refreshPlayerUi();
		if (this.radio.audioService != null && this.radio.isPlayingCurrent()
				&& this.radio.audioService.getState() == PlaybackState.Paused)
			this.radio.progressTicker.start();
		if (this.radio.playlist != null && this.radio.audioService != null) {
			// Take over the service's playlist if it matches ours, else give ours to the service
			Playlist servicePlaylist = this.radio.audioService.getPlaylist();
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				// A non-empty service playlist that does not match the screen's playlist is left
				// alone on both sides.
				if (this.radio.playlist.isSamePlaylist(servicePlaylist)) {
					this.radio.playlist = servicePlaylist;
					this.radio.audioService.notifyPlaylistChanged();
					AudioService service = this.radio.audioService;
					PlaylistAdapter adapter = (PlaylistAdapter) this.radio
							.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(servicePlaylist);
				}
			} else {
				this.radio.audioService.setPlaylist(this.radio.playlist);
				this.radio.audioService.notifyPlaylistChanged();
				AudioService service = this.radio.audioService;
			}
			// pendingAudioSync is honoured only when a playlist exists. It is cleared after
			// playTrack(0), so a later reconnect does not restart playback.
			if (this.radio.pendingAudioSync) {
				this.radio.playTrack(0);
				this.radio.pendingAudioSync = false;
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.radio.serviceConnected = false;
	}

	final Radio90065 radio;
}
