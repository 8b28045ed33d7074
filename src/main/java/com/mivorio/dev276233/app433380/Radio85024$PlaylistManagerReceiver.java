/*
 * Applies playlist-manager broadcasts to the owning activity. A loaded or expanded playlist, read
 * from Radio85024_PlaylistManager's static current playlist, replaces the activity's playlist,
 * gets the saved repeat and shuffle modes back, is handed to the audio service and bound to the
 * list; a load also saves it and refreshes the playback controls. A failed load starts expansion
 * from the bundled track resources instead, and both the expanded and the expansion-error paths
 * hide the action bar's refresh spinner. A saved broadcast changes nothing.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Update the list if the playlist state changes.
 */
public class Radio85024$PlaylistManagerReceiver extends BroadcastReceiver {
	/**
	 * Activity whose playlist, service and list this receiver updates.
	 */
	final Radio85024 activity;

	public Radio85024$PlaylistManagerReceiver(Radio85024 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev276233.app433380.Radio85024.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Worked out before the playlist field is replaced: the service is only updated if it
			// has no playlist or already plays the activity's old one, so playback from another
			// playlist is left alone.
			boolean updateService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			// Static slot filled by the manager, savePlaylist or expandPlaylist; null leaves the
			// activity's playlist unchanged.
			Playlist loaded = Radio85024_PlaylistManager.getCurrentPlaylist();
			if (loaded != null) {
				activity.playlist = loaded;
				// The saved repeat mode and the shuffle mode are reapplied on every load.
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshListAdapter(activity.getListView());
				// The playlist is saved with the modes just reapplied.
				activity.savePlaylist();
				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
				activity.refreshPlaybackUi();
				// A paused player of this playlist gets its progress timer restarted, which
				// refreshPlaybackUi doesn't do.
				if (activity.audioService != null) {
					if (activity.isPlayingFromPlaylist()) {
						if (activity.audioService.getState() == PlaybackState.Paused) {
							if (activity.progressTimer != null) activity.progressTimer.start();
						}
					}
				}
			}
		} else if ("com.mivorio.dev276233.app433380.Radio85024.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No usable saved playlist, so a new one is built from the track resource arrays.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev276233.app433380.Radio85024.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean updateService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist loaded = Radio85024_PlaylistManager.getCurrentPlaylist();
			if (loaded != null) {
				activity.playlist = loaded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshListAdapter(activity.getListView());
				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
			}
			// The spinner is hidden even when no playlist came back.
			activity.hideRefreshSpinner();
		} else if (!"com.mivorio.dev276233.app433380.Radio85024.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.mivorio.dev276233.app433380.Radio85024.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Only an ERROR_EXPANDING status has an effect; valueOf throws for a status name
			// outside PlaylistStatus.
			String statusKey = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS");
			if (statusKey != null) {
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusKey);
				switch (playlistStatus) {
				case ERROR_EXPANDING:
					activity.hideRefreshSpinner();
					break;
				default:
					break;
				}
			}
		}
	}
}
