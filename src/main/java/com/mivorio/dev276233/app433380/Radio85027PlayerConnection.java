package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to AudioService and settles whose playlist is used: a non-empty service
 * playlist replaces ours only when playlist.isSamePlaylist(...) is true.
 */
final class Radio85027PlayerConnection implements ServiceConnection {
	Radio85027PlayerConnection(Radio85027 radio) {
		this.radio = radio;
	}

	private final Radio85027 radio;

	// Called when the connection with the service is established
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// Cast the IBinder and get the AudioService instance
		this.radio.audioService = (AudioService)((LocalBinder)service).getTarget();
		this.radio.serviceBound = true;

		this.radio.updateNowPlaying();

		// Handle a paused service that is playing our playlist
		if ((this.radio.audioService != null) &&
		    this.radio.isServicePlayingPlaylist() &&
		    (this.radio.audioService.getState() == PlaybackState.Paused)) {
			this.radio.positionTimer.start();
		}

		if (this.radio.playlist != null) {
			if (this.radio.audioService != null) {
				Playlist servicePlaylist = this.radio.audioService.getPlaylist();
				// A null or empty service playlist is given ours. A non-empty one that fails the
				// check leaves both unchanged, and notifyPlaylistChanged() is not called.
				if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
					// The service playlist has items
					if (this.radio.playlist.isSamePlaylist(servicePlaylist)) {
						// => Use the service playlist
						this.radio.playlist = servicePlaylist;

						this.radio.audioService.notifyPlaylistChanged();

						PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
						if (adapter != null)
							adapter.setPlaylist(servicePlaylist);
					}
				}
				else {
					// The service playlist has no items, so we just feed it our playlist
					this.radio.audioService.setPlaylist(this.radio.playlist);
					this.radio.audioService.notifyPlaylistChanged();
				}

				// The pending sync runs after the playlist choice above, and only when both a
				// service and a playlist exist.
				if (this.radio.needsPlaylistSync) {
					this.radio.refreshList(this.radio.getListView());
				}
			}
		}
	}

	// Called when the connection with the service disconnects unexpectedly
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.radio.serviceBound = false;
	}
}
