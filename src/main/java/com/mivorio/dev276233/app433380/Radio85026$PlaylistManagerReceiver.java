/*
 * Handles the playlist manager service's broadcasts on behalf of the activity. A loaded or
 * expanded playlist is taken from the manager's static slot, given the repeat and playlist modes
 * saved in the activity's preferences, handed to the audio service and shown in the list. A
 * not-loaded result starts an expansion, whose result comes back here as expanded or as an error.
 * The loaded path also saves the playlist and refreshes the now-playing display, and an expansion
 * error hides the refresh spinner.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio85026$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio85026 activity;

	public Radio85026$PlaylistManagerReceiver(Radio85026 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent receivedIntent) {
		String action = receivedIntent.getAction();
		if ("com.mivorio.dev276233.app433380.Radio85026.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is computed before activity.playlist is replaced, because it has to compare
			// against the old playlist. It is true when the service is bound and holds either no
			// playlist or the same playlist as the activity.
			boolean wasAudioServicePlayingOurPlaylist = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			// The playlist comes from the manager's static holder rather than from the intent;
			// when that holder is null, nothing below changes.
			Playlist intentPlaylist = Radio85026_PlaylistManager.getPlaylist();
			if (intentPlaylist != null) {
				activity.playlist = intentPlaylist;
				// The saved modes overwrite whatever the loaded playlist carries, so the user's
				// last shuffle and repeat choices survive a reload.
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				// If we created the playlist before the service connected, we
				// need to update the audioService's playlist if the service is
				// active.
				activity.updateServicePlaylist(activity.playlist);
				activity.refreshListView(activity.getListView());
				// Puts the playlist back in the manager's slot and starts a save to the same file
				// name that the load used.
				activity.savePlaylist();
				// The playlist is handed over again when the service was playing the old copy of
				// this playlist or had none.
				if (wasAudioServicePlayingOurPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
				activity.updateNowPlaying();
				// Restarts the timer for paused playback, matching what the audio service receiver
				// does on a Paused state.
				if (activity.audioService != null &&
					activity.isPlayingPlaylist() &&
				   (activity.audioService.getState() == PlaybackState.Paused)) {
					activity.startProgressTimer();
				}
			}
		}
		else if ("com.mivorio.dev276233.app433380.Radio85026.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// No saved playlist could be used, so a fresh one is built from the track arrays; the
			// result arrives as PLAYLIST_EXPANDED or ERROR.
			activity.expandPlaylist();
		}
		else if ("com.mivorio.dev276233.app433380.Radio85026.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			// This path matches the loaded path, but it neither saves nor refreshes now-playing;
			// expandPlaylist already asks the manager to save after expanding.
			boolean wasAudioServicePlayingOurPlaylist = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist intentPlaylist = Radio85026_PlaylistManager.getPlaylist();
			if (intentPlaylist != null) {
				activity.playlist = intentPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				// If we created the playlist before the service connected, we
				// need to update the audioService's playlist if the service is
				// active.
				activity.updateServicePlaylist(activity.playlist);
				activity.refreshListView(activity.getListView());
				if (wasAudioServicePlayingOurPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
			}
			// The spinner is hidden even when the manager's slot held no playlist.
			activity.hideRefreshProgress();
		}
		else if ("com.mivorio.dev276233.app433380.Radio85026.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Only ERROR_EXPANDING has an effect, hiding the spinner that expandPlaylist showed. A
			// status name that matches no PlaylistStatus constant makes valueOf throw.
			String statusStr = receivedIntent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS");
			if (statusStr != null) {
				PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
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
