/*
 * Reacts to the playlist manager service's broadcasts by putting a loaded or expanded playlist
 * into the activity and, when the audio service may take it, into the service as well. A failed
 * load starts an expansion, whose result comes back later as an expanded or error broadcast. Both
 * of those outcomes hide the refresh progress. Repeat and shuffle modes come from the activity's
 * saved choices and replace whatever the loaded playlist held.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90060$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio90060 activity;

    public Radio90060$PlaylistManagerReceiver(Radio90060 activity) {
	this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        boolean loadAndPlay = true;
	String action = intent.getAction();
	if ("com.mivorio.dev276233.app433380.Radio90060.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
	    if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
		loadAndPlay = false;
	    }
	    RepeatMode repeatMode = this.activity.getRepeatMode();
	    PlaylistMode playlistMode = this.activity.getPlaylistMode();
	    // The manager hands over its result through a static field, not through the intent.
	    Playlist loaded = Radio90060_PlaylistManager.getCurrentPlaylist();
	    if (loaded != null) {
		this.activity.playlist = loaded;
		// Repeat is set to the saved repeat mode and the mode copied from the activity, whatever
		// was stored in the file.
		this.activity.playlist.setRepeatMode(repeatMode);
		this.activity.playlist.setPlaylistMode(playlistMode);
		this.activity.applyPlaylist(this.activity.playlist);
		this.activity.updateListAdapter(this.activity.getListView());
		// A loaded playlist is written back at once. The expanded path skips this step because
		// expandPlaylist asks the manager to save after expanding.
		this.activity.savePlaylist();
		if (loadAndPlay) {
		    this.activity.audioService.setPlaylist(this.activity.playlist);
		    this.activity.audioService.notifyPlaylistChanged();
		}
		this.activity.updatePlaybackUi();
		// If the service is paused on this playlist, the progress timer stays stopped after the UI
		// refresh.
		if (this.activity.audioService != null && this.activity.isPlayingCurrentPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused) {
		    this.activity.stopProgressTimer();
		}
	    }
	} else if ("com.mivorio.dev276233.app433380.Radio90060.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
	    // When no saved playlist could be loaded, the playlist is rebuilt by expanding it.
	    this.activity.expandPlaylist();
	} else if ("com.mivorio.dev276233.app433380.Radio90060.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
	    if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
		loadAndPlay = false;
	    }
	    RepeatMode repeatMode = this.activity.getRepeatMode();
	    PlaylistMode playlistMode = this.activity.getPlaylistMode();
	    Playlist expanded = Radio90060_PlaylistManager.getCurrentPlaylist();
	    if (expanded != null) {
		this.activity.playlist = expanded;
		this.activity.playlist.setRepeatMode(repeatMode);
		this.activity.playlist.setPlaylistMode(playlistMode);
		this.activity.applyPlaylist(this.activity.playlist);
		this.activity.updateListAdapter(this.activity.getListView());
		if (loadAndPlay) {
		    this.activity.audioService.setPlaylist(this.activity.playlist);
		    this.activity.audioService.notifyPlaylistChanged();
		}
	    }
	    this.activity.hideRefreshProgress();
	} else if (!"com.mivorio.dev276233.app433380.Radio90060.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
	    if ("com.mivorio.dev276233.app433380.Radio90060.PlaylistManager.broadcast.ERROR".equals(action)) {
		String status = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS");
		if (status != null) {
		    switch (PlaylistStatus.valueOf(status)) {
		    case ERROR_EXPANDING:
			this.activity.hideRefreshProgress();
			break;
		    default:
			break;
		    }
		}
	    }
	}
    }
}
