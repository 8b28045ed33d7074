/*
 * Reacts to broadcasts from Radio85030_PlaylistManager by adopting the playlist the manager holds
 * in its static slot and keeping the bound audio service and the list in step with it. Loaded and
 * expanded broadcasts both carry the activity's saved repeat and playlist modes onto the new
 * playlist, hand it to the service through syncServicePlaylist and rebuild the list. A load also
 * saves the playlist and refreshes the playback controls, while an expansion hides the progress
 * indicator. A failed load makes the activity expand the playlist from its resources instead.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio85030$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Radio85030 activity;
	
	public Radio85030$PlaylistManagerReceiver(Radio85030 activity) {
		super();
		
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev276233.app433380.Radio85030.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Must be computed before activity.playlist is replaced: it is true when the service
			// has no playlist or holds one matching the old playlist, and decides below whether
			// the service is handed the new one again.
			boolean wasPlaying = (this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)));
			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlaylistMode playlistMode = this.activity.getPlaylistMode();
			Playlist newPlaylist = Radio85030_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				this.activity.playlist = newPlaylist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlaylistMode(playlistMode);
				Radio85030.syncServicePlaylist(this.activity, this.activity.playlist);
				this.activity.refreshListView(this.activity.getListView());
				this.activity.savePlaylist();
				if (wasPlaying) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.notifyPlaylistChanged();
				}
				this.activity.refreshPlaybackUi();
				// A paused service on this playlist leaves the time display blinking after the
				// refresh.
				if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused) {
					this.activity.blinkCurrentTime();
				}
			}
		} else if ("com.mivorio.dev276233.app433380.Radio85030.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With nothing saved to load, expandPlaylist builds a new playlist and asks the
			// manager to fill it, showing the progress indicator meanwhile.
			this.activity.expandPlaylist();
		} else if ("com.mivorio.dev276233.app433380.Radio85030.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean wasPlaying = (this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)));
			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlaylistMode playlistMode = this.activity.getPlaylistMode();
			Playlist newPlaylist = Radio85030_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				this.activity.playlist = newPlaylist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlaylistMode(playlistMode);
				Radio85030.syncServicePlaylist(this.activity, this.activity.playlist);
				this.activity.refreshListView(this.activity.getListView());
				if (wasPlaying) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.notifyPlaylistChanged();
				}
			}
			// Hidden even when the manager holds no playlist, so the indicator does not stay up
			// after an expansion broadcast.
			this.activity.hideProgressAction();
		} else if (!"com.mivorio.dev276233.app433380.Radio85030.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.mivorio.dev276233.app433380.Radio85030.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Only ERROR_EXPANDING hides the indicator; a missing status or a name that is no
			// PlaylistStatus constant is ignored.
			String statusName = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				PlaylistStatus status;
				try {
					status = PlaylistStatus.valueOf(statusName);
				} catch (IllegalArgumentException e) {
					return;
				}
				switch (status) {
					case ERROR_EXPANDING:
						this.activity.hideProgressAction();
						break;
					default:
						break;
				}
			}
		}
	}
}
