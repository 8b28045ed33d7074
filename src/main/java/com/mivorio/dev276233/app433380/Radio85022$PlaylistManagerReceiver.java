/*
 * Applies playlist-manager results to the radio screen. A loaded or expanded playlist becomes the
 * activity's playlist with the saved repeat and shuffle modes. It is then synchronised to the
 * service and rebound to the list, and a loaded one is also saved back. A failed load triggers an
 * expansion, while an expansion result or an ERROR_EXPANDING status hides the refresh spinner.
 * Save broadcasts need no handling.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio85022$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio85022 activity;

    public Radio85022$PlaylistManagerReceiver(Radio85022 activity) {
        super();
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        // Whether to push the new playlist to the service directly, in addition to what
        // syncServicePlaylist does.
        boolean updateService = true;
        String action = intent.getAction();
        if ("com.mivorio.dev276233.app433380.Radio85022.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // && binds tighter than ||, so updateService becomes false when there is no service,
            // or when the service holds a non-null playlist that is a different logical one; a
            // service with no playlist still gets the new one.
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                updateService = false;
            }

            // Modes are read before activity.playlist is replaced, so getPlaylistMode's fallback
            // to the current playlist's mode still sees the old playlist.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist playlist = Radio85022_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                // A loaded playlist starts with the saved repeat mode and with the mode from
                // getPlaylistMode.
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                // syncServicePlaylist may adopt the service's current index; the explicit push
                // below runs only while updateService stayed true, which implies a service exists.
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.updateListAdapter(this.activity.getListView());
                // Only the loaded path saves here; the expand request already asks the manager to
                // save after expanding.
                this.activity.savePlaylist();
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.notifyPlaylistChanged();
                }

                this.activity.updateNowPlaying();
                // A paused session on this playlist gets its blinking time display back.
                if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused) {
                    this.activity.startTimeBlink();
                }
            }
        } else if ("com.mivorio.dev276233.app433380.Radio85022.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No usable saved playlist, so the playlist is rebuilt from the resource arrays.
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev276233.app433380.Radio85022.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                updateService = false;
            }

            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist playlist = Radio85022_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.updateListAdapter(this.activity.getListView());
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.notifyPlaylistChanged();
                }
            }

            // Runs even when no playlist came back, so the spinner is cleared either way.
            this.activity.hideRefreshing();
        } else if (!"com.mivorio.dev276233.app433380.Radio85022.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            if ("com.mivorio.dev276233.app433380.Radio85022.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // valueOf throws on a status name that is not a constant; of the statuses,
                    // only ERROR_EXPANDING changes anything.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING:
                            this.activity.hideRefreshing();
                            break;
                        default:
                            break;
                    }
                }
            }
        }

    }
}
