/*
 * Applies playlist manager results to the Radio90061 screen. The manager hands its result over
 * through the static Radio90061_PlaylistManager.getCurrentPlaylist(). A LOADED or EXPANDED
 * broadcast makes the receiver adopt that playlist, put back the saved repeat and shuffle modes,
 * pass it to the audio service and rebuild the list. NOT_LOADED starts an expansion instead. The
 * EXPANDED broadcast, or an ERROR with status ERROR_EXPANDING, then hides the refresh spinner.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90061$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio90061 radio;

	public Radio90061$PlaylistManagerReceiver(Radio90061 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio90061 activity = radio;

		String action = intent.getAction();

		if ("com.mivorio.dev276233.app433380.Radio90061.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is computed before activity.playlist is replaced, because afterwards it would
			// compare against the new playlist. It is also true when the service has no playlist
			// yet.
			boolean isPlayingFromHere = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			// Keep the Playlist options and restore them after creating the
			// new Playlist.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			// The stored repeat and shuffle choices override whatever modes the manager's playlist
			// carries.
			Playlist currentPlaylist = Radio90061_PlaylistManager.getCurrentPlaylist();

			if (currentPlaylist != null) {
				activity.playlist = currentPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// activity.playlist is already the new object here. syncServicePlaylist's
				// comparison with this.playlist therefore tests the service's playlist against the
				// new one.
				activity.syncServicePlaylist(activity.playlist);

				activity.updateListAdapter(activity.getListView());
				// Only the loaded branch starts a save. The expand request made in expandPlaylist
				// asks for SAVE_AFTER_EXPANDING instead.
				activity.savePlaylist();

				// The service is switched to the new object only if it was idle or playing this
				// same playlist. Another screen's playlist is left alone.
				if (isPlayingFromHere) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}

				activity.refreshUi();
				// A service paused on this playlist gets its progress timer restarted, as a Paused
				// broadcast would have done.
				if (activity.audioService != null) {
					if (activity.isPlayingFromHere()) {
						if (activity.audioService.getState() == PlaybackState.Paused) {
							if (activity.progressTimer != null) {
								activity.progressTimer.start();
							}
						}
					}
				}
			}
		} else if ("com.mivorio.dev276233.app433380.Radio90061.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No stored playlist could be loaded, so the playlist is built from resources through
			// an expansion, which also shows the spinner.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev276233.app433380.Radio90061.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isPlayingFromHere = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			// Keep the Playlist options and restore them after creating the
			// new Playlist.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist currentPlaylist = Radio90061_PlaylistManager.getCurrentPlaylist();

			if (currentPlaylist != null) {
				activity.playlist = currentPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);

				activity.updateListAdapter(activity.getListView());

				if (isPlayingFromHere) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
			}

			// The spinner is hidden even when the manager left no playlist to adopt.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev276233.app433380.Radio90061.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

		} else if ("com.mivorio.dev276233.app433380.Radio90061.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent
					.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws on a status name that matches no PlaylistStatus constant. Only
				// ERROR_EXPANDING hides the spinner; other errors leave it running.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
