/*
 * Reacts to broadcasts from Radio85025_PlaylistManager, which hands playlists over through its
 * static current-playlist slot rather than in the intent. After a load or expansion the receiver
 * takes that playlist into the activity, applies the stored repeat and shuffle modes, passes it to
 * the audio service through syncServicePlaylist, refreshes the list, and may hand it to the
 * service once more; a load also saves it and refreshes the now-playing display. A failed load
 * triggers an expansion, and both a finished expansion and an ERROR_EXPANDING error hide the
 * refresh spinner.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio85025$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio85025 activity;

    public Radio85025$PlaylistManagerReceiver(Radio85025 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Starts true and is cleared when there is no service or the service already holds a
        // playlist other than the activity's current one.
        boolean shouldSyncService = true;
        String action = intent.getAction();
        if("com.mivorio.dev276233.app433380.Radio85025.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Evaluated before activity.playlist is replaced, so it compares the service's
            // playlist with the old one; when it stays true audioService is non-null, so the
            // unguarded service calls below cannot meet a null service.
            if(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                shouldSyncService = false;
            }
            // Reads the playlist the manager stored; a null result skips every update for this
            // broadcast.
            Playlist playlist = Radio85025_PlaylistManager.getCurrentPlaylist();
            if(playlist != null) {
                this.activity.playlist = playlist;
                // Modes come from the activity's shared preferences, so the file just loaded does
                // not change the current repeat and shuffle choice.
                this.activity.playlist.setRepeatMode(this.activity.getRepeatMode());
                this.activity.playlist.setPlaylistMode(this.activity.getPlaylistMode());
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                // Writes the playlist back through the manager, now carrying the modes applied
                // above.
                this.activity.savePlaylist();
                if(shouldSyncService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.notifyPlaylistChanged();
                }

                this.activity.updateNowPlaying();
                // When the service sits paused on this playlist the progress timer is restarted,
                // the same thing the Paused state broadcast does in the audio receiver.
                if(this.activity.audioService != null && this.activity.isPlaylistActive() && this.activity.audioService.getState() == PlaybackState.Paused) {
                    if(this.activity.progressUpdater != null) {
                        this.activity.progressUpdater.start();
                    }
                }
            }
        }
        else if("com.mivorio.dev276233.app433380.Radio85025.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A playlist that could not be loaded is rebuilt by asking the manager to expand it
            // from the resource arrays.
            this.activity.expandPlaylist();
        }
        else if("com.mivorio.dev276233.app433380.Radio85025.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                shouldSyncService = false;
            }
            Playlist playlist = Radio85025_PlaylistManager.getCurrentPlaylist();
            if(playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(this.activity.getRepeatMode());
                this.activity.playlist.setPlaylistMode(this.activity.getPlaylistMode());
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                if(shouldSyncService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.notifyPlaylistChanged();
                }
            }

            // Runs even when no playlist came back, so every expansion result ends the spinner.
            this.activity.hideRefreshProgress();
        }
        else if(!"com.mivorio.dev276233.app433380.Radio85025.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.mivorio.dev276233.app433380.Radio85025.PlaylistManager.broadcast.ERROR".equals(action)) {
            String playlistStatusString = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS");
            if(playlistStatusString != null) {
                switch (PlaylistStatus.valueOf(playlistStatusString)) {
                    case ERROR_EXPANDING: {
                        this.activity.hideRefreshProgress();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
}
