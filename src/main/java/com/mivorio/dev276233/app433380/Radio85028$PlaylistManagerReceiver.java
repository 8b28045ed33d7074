/*
 * Applies the playlist manager's results to the Radio85028 screen. A loaded or expanded playlist
 * is taken from Radio85028_PlaylistManager's static current playlist and given the saved repeat
 * and playlist modes. It is then handed to the audio service and shown in the list. A failed load
 * starts an expansion, and an expanding error hides the refresh progress. The activity registers
 * this receiver in onStart and drops it in onStop.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio85028$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio85028 activity;

    public Radio85028$PlaylistManagerReceiver(Radio85028 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cleared below when the service must keep its own playlist; it decides whether the new
        // list replaces the service's.
        boolean updateService = true;
        String action = intent.getAction();
        // PLAYLIST_SAVED is in the activity's filter but reaches no branch here, so it changes
        // nothing.
        if ("com.mivorio.dev276233.app433380.Radio85028.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Because && binds tighter than ||, this reads as: no service, or a service holding a
            // non-null playlist that isn't this one. In those cases the service keeps what it has;
            // a service with no playlist at all takes the loaded one.
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                updateService = false;
            }

            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode playlistMode = this.activity.currentPlaylistMode();
            // The list arrives through the manager's static field, not through the intent. A null
            // result leaves the activity's current playlist and list view as they were.
            Playlist loaded = Radio85028_PlaylistManager.getCurrentPlaylist();
            if (loaded != null) {
                // Every loaded playlist takes the saved repeat mode and the activity's playlist mode.
                this.activity.playlist = loaded;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                this.activity.attachPlaylistToService(this.activity.playlist);
                this.activity.updateListView(this.activity.getListView());
                // Only the loaded branch saves here; expandPlaylist already asks the manager to
                // save after expanding.
                this.activity.savePlaylist();
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.notifyPlaylistChanged();
                }

                // Once the service has the new list, the controls are synced, and a paused service
                // restarts the status timer just as the Paused state broadcast would.
                this.activity.refreshPlaybackState();
                if (this.activity.audioService != null && this.activity.isServicePlayingPlaylist()
                        && this.activity.audioService.getState() == PlaybackState.Paused) {
                    this.activity.startStatusBlink();
                }
            }
        }
        else if ("com.mivorio.dev276233.app433380.Radio85028.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A load that fails falls back to building the playlist from the resource arrays.
            // expandPlaylist also shows the refresh progress, which the expanded and error
            // branches hide.
            this.activity.expandPlaylist();
        }
        else if ("com.mivorio.dev276233.app433380.Radio85028.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                updateService = false;
            }

            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode playlistMode = this.activity.currentPlaylistMode();
            Playlist expanded = Radio85028_PlaylistManager.getCurrentPlaylist();
            if (expanded != null) {
                this.activity.playlist = expanded;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                this.activity.attachPlaylistToService(this.activity.playlist);
                this.activity.updateListView(this.activity.getListView());
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.notifyPlaylistChanged();
                }
            }

            // Runs even when no playlist came back, so the progress never stays up after an
            // expansion broadcast.
            this.activity.hideRefreshProgress();
        }
        else if ("com.mivorio.dev276233.app433380.Radio85028.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws on a status that names no PlaylistStatus constant. Only
                // ERROR_EXPANDING hides the progress; other errors leave it as it is.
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
