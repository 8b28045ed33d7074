/*
 * Installs playlists that Radio90068_PlaylistManager reports by broadcast into the activity. On a
 * load or an expansion it takes the playlist from the manager's static holder, applies the saved
 * repeat mode and current playlist mode, syncs it with the service and rebinds the list. It then
 * pushes it to the service when the service had no playlist or the same one. A failed load
 * triggers an expansion, whose EXPANDED or ERROR reply hides the refresh spinner; saved notices
 * change nothing.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90068$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio90068 activity;

    public Radio90068$PlaylistManagerReceiver(Radio90068 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev276233.app433380.Radio90068.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(
                action)) {
            // Computed before this.playlist is replaced, so it compares the service's playlist
            // with the one the activity showed until now; a service without a playlist also counts
            // as active.
            boolean isActive = this.activity.audioService != null &&
                    (this.activity.audioService.getPlaylist() == null ||
                            this.activity.audioService.getPlaylist().isSamePlaylist(
                    this.activity.playlist));
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            // The manager's result is read from a static holder, not from the intent; a null there
            // leaves the activity's playlist and list unchanged.
            Playlist playlist = Radio90068_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                // The received playlist gets the saved repeat mode and the activity's current
                // playlist mode before it is synced with the service.
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(
                        repeatMode);
                this.activity.playlist.setPlaylistMode(
                        playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.setupListView(
                        this.activity.getListView());
                // Only the load path writes the playlist back through the manager; the expansion
                // request already asks the manager to save after expanding.
                this.activity.savePlaylist();
                if (isActive) {
                    this.activity.audioService.setPlaylist(
                            this.activity.playlist);
                    this.activity.audioService.notifyPlaylistChanged();
                }
                // After a load the now-playing view is refreshed, and a service paused on this
                // playlist restarts the progress timer, as the Paused state broadcast does.
                this.activity.refreshNowPlaying();
                if (this.activity.audioService != null) {
                    if (this.activity.isServicePlayingPlaylist()) {
                        if (this.activity.audioService.getState() ==
                                PlaybackState.Paused) {
                            if (this.activity.progressHelper != null) {
                                this.activity.progressHelper.start();
                            }
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev276233.app433380.Radio90068.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // expandPlaylist starts an expansion, which answers with PLAYLIST_EXPANDED or ERROR,
            // handled below.
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev276233.app433380.Radio90068.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same hand-over as the load path, without saving the playlist or refreshing the
            // now-playing view.
            boolean isActive = this.activity.audioService != null &&
                    (this.activity.audioService.getPlaylist() == null ||
                            this.activity.audioService.getPlaylist().isSamePlaylist(
                    this.activity.playlist));
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist playlist = Radio90068_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(
                        repeatMode);
                this.activity.playlist.setPlaylistMode(
                        playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.setupListView(
                        this.activity.getListView());
                if (isActive) {
                    this.activity.audioService.setPlaylist(
                            this.activity.playlist);
                    this.activity.audioService.notifyPlaylistChanged();
                }
            }
            // Runs whether or not a playlist came back, so any expansion reply stops the spinner.
            this.activity.hideRefreshProgress();
        } else if ("com.mivorio.dev276233.app433380.Radio90068.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(
                action)) {
        } else if ("com.mivorio.dev276233.app433380.Radio90068.PlaylistManager.broadcast.ERROR".equals(
                action)) {
            String statusString = intent.getStringExtra(
                    "com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // The STATUS extra must name a PlaylistStatus constant or valueOf throws; only
                // ERROR_EXPANDING is acted on, by stopping the spinner.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshProgress();
                        break;
                }
            }
        }
    }
}
