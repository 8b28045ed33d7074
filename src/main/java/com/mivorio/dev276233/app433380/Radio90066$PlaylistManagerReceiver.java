/*
 * Reacts to the playlist manager's broadcasts by installing the playlist that the manager holds in
 * its static current slot. A loaded or expanded playlist is given the saved repeat and playlist
 * modes, is merged with the service's playback through applyPlaylist, refreshes the list, and is
 * handed to the service when the service was playing the previous playlist or had none. A failed
 * load starts an expansion, and both an expansion result and an expansion error clear the refresh
 * spinner that expandPlaylist turned on.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90066$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio90066 activity;

	public Radio90066$PlaylistManagerReceiver(Radio90066 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent queueIntent) {
		final String action = queueIntent.getAction();
		if ("com.mivorio.dev276233.app433380.Radio90066.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Worked out before the activity's playlist is replaced, because it compares the
			// service's playlist with the old one; a service that holds no playlist counts as
			// playing it.
			final boolean playingPlaylist = (activity.audioService != null) &&
					((activity.audioService.getPlaylist() == null) ||
					activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// A delivered playlist starts with the saved repeat mode and the activity's playlist mode.
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlaylistMode mode = activity.getPlaylistMode();
			// The manager passes its result through this static slot, not through the intent; a
			// null result leaves the activity's playlist as it was.
			final Playlist expanded = Radio90066_PlaylistManager.getCurrentPlaylist();
			if (expanded != null) {
				activity.playlist = expanded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(mode);
				Radio90066.applyPlaylist(activity, activity.playlist);

				activity.updateListAdapter(activity.getListView());
				// A freshly loaded playlist is written back through the manager's SAVE action.
				activity.savePlaylist();
				if (playingPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
				activity.updateProgress();						
				// A paused track restarts the progress timer, just as a Paused state broadcast
				// does.
				if ((activity.audioService != null) && activity.isPlayingPlaylist()) {
					if (activity.audioService.getState() == PlaybackState.Paused) {
						if (activity.progressTimer != null) {
							activity.progressTimer.start();
						}
					}
				}
			}
		} else if ("com.mivorio.dev276233.app433380.Radio90066.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No usable saved playlist came back, so expandPlaylist asks the manager to build one
			// from the resource arrays.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev276233.app433380.Radio90066.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			final boolean playingPlaylist = (activity.audioService != null) &&
					((activity.audioService.getPlaylist() == null) ||
					activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlaylistMode mode = activity.getPlaylistMode();
			final Playlist expanded = Radio90066_PlaylistManager.getCurrentPlaylist();
			if (expanded != null) {
				activity.playlist = expanded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(mode);
				Radio90066.applyPlaylist(activity, activity.playlist);

				activity.updateListAdapter(activity.getListView());
				// No save here, because expandPlaylist already asks the manager to save after
				// expanding.
				if (playingPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}				
			}
			// Runs even when no playlist came back, so the spinner does not stay on.
			activity.hideRefreshing();
		} else if ("com.mivorio.dev276233.app433380.Radio90066.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// nothing to do
		} else if ("com.mivorio.dev276233.app433380.Radio90066.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = queueIntent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// The status extra has to name a PlaylistStatus constant or valueOf throws; an
				// expansion error is the only status that is acted on.
				final PlaylistStatus status = Enum.valueOf(PlaylistStatus.class, statusName);
				switch (status) {
					case ERROR_EXPANDING:
						activity.hideRefreshing();
						break;
					default:
						break;
				}
			}
		}
	}	
}
