package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles manager results. The new playlist arrives through the static getCurrentPlaylist, not the
 * intent. LOADED and EXPANDED share the sync logic: LOADED also saves and refreshes now-playing,
 * while EXPANDED always hides the refresh progress, even without a playlist. NOT_LOADED falls back
 * to createPlaylist.
 */
public class Radio85042$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio85042 activity;

	public Radio85042$PlaylistManagerReceiver(
			Radio85042 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev276233.app433380.Radio85042.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// The new playlist is available
			// Sync the audioService with the new playlist if it is playing
			// the same list, otherwise, just leave the service as it is so it
			// can continue playing the old playlist
			boolean samePlaylist = (activity.audioService != null && (activity.audioService.getPlaylist()
					== null || activity.audioService.getPlaylist()
					.isSamePlaylist(activity.playlist)));
			// Preserve state
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			// This works since the Radio85042_PlaylistManager service put the new
			// playlist in a static variable.
			Playlist playlist = Radio85042_PlaylistManager.getCurrentPlaylist();
			// The playlist variable refers to the playlist being displayed.
			if (playlist != null) {
				activity.playlist = playlist;
				// Apply the saved repeat mode since we're loading the playlist from a
				// file that may have a different state
				activity.playlist.setRepeatMode(repeatMode);
				// Keep the current shuffle mode
				activity.playlist.setPlaylistMode(playlistMode);
				// If we are playing this playlist, sync the service with it
				syncPlaylist:
				if (activity.audioService != null && playlist != null) {
					// Check if the playlist is same as what's being played
					Playlist servicePlaylist = activity.audioService.getPlaylist();
					if (servicePlaylist != null) {
						// Retain the position within playing list, which may be changed
						// from moving the current position or shuffling the playlist
						int index = 0;
						// When the service's list is an equivalent list, its current index is
						// moved onto the new list. The service's index is kept if it still points
						// at the service's current item. Otherwise the item is searched by
						// identity, then by uri. For example, a playing track now at position 6
						// gives index 6. An index of -1 or out of range leaves the new list's
						// index alone.
						if (!servicePlaylist.equals(activity.playlist)) {
							if (servicePlaylist.isSamePlaylist(playlist)) {
								index = servicePlaylist.getCurrentIndex();
								if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index),
										activity.audioService.getCurrentItem())) {
									AudioItem current = activity.audioService.getCurrentItem();
									index = -1;
									if (current != null) {
										index = playlist.indexOf(current);
										if (index == -1) {
											index = playlist.indexOfUri(current.getUri());
										}
									}
								}
								if (playlist.isValidIndex(index)) {
									playlist.setCurrentIndex(index);
								}
							} else {
								// not same list, so don't set playlist to prepare
								break syncPlaylist;
							}
						}
						// Copy state from service playlist back to
						// playlist
						playlist.setPlaybackState(activity.audioService.getState());
					}
					// Sync service with the new playlist
					activity.audioService.setPlaylist(playlist);
					activity.audioService.notifyPlaylistChanged();
				}
				// Load the songs into the list
				activity.refreshList(activity.getListView());
				// Save the updated playlist
				activity.savePlaylist();
				// If we were both connected to the service and referencing the
				// same playlist, make sure they both reference the same list
				if (samePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
				activity.updateNowPlaying();
				// Once synced, a paused player has its progress timer stopped.
				if (activity.audioService != null && activity.isPlayingPlaylist()) {
					if (activity.audioService.getState() == PlaybackState.Paused) {
						if (activity.progressTimer != null) {
							activity.progressTimer.stop();
						}
					}
				}
			}
		} else if ("com.mivorio.dev276233.app433380.Radio85042.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(
				action)) {
			// The playlist was not loadable
			// Start generating it
			activity.createPlaylist();
		} else if ("com.mivorio.dev276233.app433380.Radio85042.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(
				action)) {
			// The new playlist is available. Treat it almost exactly the
			// same as when we're loading a playlist, except for a few
			// differences.
			boolean samePlaylist = (activity.audioService != null && (activity.audioService.getPlaylist()
					== null || activity.audioService.getPlaylist()
					.isSamePlaylist(activity.playlist)));
			// Preserve state
			RepeatMode repeatMode = activity.getRepeatMode();
			// The same steps as for PLAYLIST_LOADED, without saving or the now-playing refresh.
			PlaylistMode playlistMode = activity.getPlaylistMode();
			// This works since the Radio85042_PlaylistManager service put the new
			// playlist in a static variable.
			Playlist playlist = Radio85042_PlaylistManager.getCurrentPlaylist();
			// The playlist variable refers to the playlist being
			// displayed.
			if (playlist != null) {
				activity.playlist = playlist;
				// Apply the saved repeat mode since we're loading the playlist from a
				// file that may have a different state
				activity.playlist.setRepeatMode(repeatMode);
				// Keep the current shuffle mode
				activity.playlist.setPlaylistMode(playlistMode);
				// If we are playing this playlist, sync the service with it
				syncPlaylist:
				if (activity.audioService != null && playlist != null) {
					// Check if the playlist is same as what's being played
					Playlist servicePlaylist = activity.audioService.getPlaylist();
					if (servicePlaylist != null) {
						// Retain the position within playing list, which may be changed
						// from moving the current position or shuffling the playlist
						int index = 0;
						if (!servicePlaylist.equals(activity.playlist)) {
							if (servicePlaylist.isSamePlaylist(playlist)) {
								index = servicePlaylist.getCurrentIndex();
								if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index),
										activity.audioService.getCurrentItem())) {
									AudioItem current = activity.audioService.getCurrentItem();
									index = -1;
									if (current != null) {
										index = playlist.indexOf(current);
										if (index == -1) {
											index = playlist.indexOfUri(current.getUri());
										}
									}
								}
								if (playlist.isValidIndex(index)) {
									playlist.setCurrentIndex(index);
								}
							} else {
								// not same list, so don't set playlist to prepare
								break syncPlaylist;
							}
						}
						// Copy state from service playlist back to
						// playlist
						playlist.setPlaybackState(activity.audioService.getState());
					}
					// Sync service with the new playlist
					activity.audioService.setPlaylist(playlist);
					activity.audioService.notifyPlaylistChanged();
				}
				// Load the songs into the list
				activity.refreshList(activity.getListView());
				// If we were both connected to the service and referencing the
				// same playlist, make sure they both reference the same list
				if (samePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
			}
			// Remove the progress indicator
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev276233.app433380.Radio85042.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved
		} else if ("com.mivorio.dev276233.app433380.Radio85042.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent
					.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf throws for an unknown status name. Only ERROR_EXPANDING has any effect.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
					case ERROR_EXPANDING :
						// Expanding failed, so remove the progress indicator
						activity.hideRefreshProgress();
						break;
				}
			}
		}
	}
}
