/*
 * Receives broadcasts from Radio85033_PlaylistManager and installs the playlist it prepared into
 * the Radio85033 activity. The playlist does not travel in the intent: it is read from the
 * manager's static getCurrentPlaylist slot, which expandPlaylist and savePlaylist fill before
 * starting that service. PLAYLIST_LOADED and PLAYLIST_EXPANDED re-apply the saved repeat and
 * shuffle modes, sync the service, redraw the list and hand the playlist to the service when it
 * has none or already holds the same one. PLAYLIST_NOT_LOADED starts an expansion, and an ERROR
 * with status ERROR_EXPANDING hides the refresh spinner.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio85033$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio85033 activity;

    public Radio85033$PlaylistManagerReceiver(Radio85033 radio85033) {
        activity = radio85033;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev276233.app433380.Radio85033.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // playNow is judged against the activity's old playlist, before the field is replaced
            // below: true when the service is bound and holds either no playlist or the same one.
            // Example: the service is playing another list, so playNow is false and the service
            // keeps its own.
            boolean playNow = (this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)));
            // Modes come from the activity's saved preferences or their fallbacks and override
            // whatever the loaded playlist carried.
            RepeatMode mode = this.activity.getRepeatMode();
            PlaylistMode plm = this.activity.getPlaylistMode();
            Playlist playlist = Radio85033_PlaylistManager.getCurrentPlaylist();
            // A null playlist leaves the activity untouched.
            if (playlist != null) {
                this.activity.playlist = playlist;
                // The saved repeat mode is set and the activity's shuffle setting is applied again
                // to the loaded playlist.
                this.activity.playlist.setRepeatMode(mode);
                this.activity.playlist.setPlaylistMode(plm);
                // syncServicePlaylist runs after the field is set because it compares the
                // service's playlist with activity.playlist.
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                // The loaded playlist, now carrying the current modes, is written back through the
                // manager's SAVE action.
                this.activity.savePlaylist();
                if (playNow) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.notifyPlaylistChanged();
                }

                this.activity.updateNowPlaying();
                // A paused track of this playlist restarts the control fader, as a Paused
                // broadcast would.
                if ((this.activity.audioService != null) && this.activity.isPlayingThisPlaylist() && (this.activity.audioService.getState() == PlaybackState.Paused) && (this.activity.controlsFader != null)) {
                    this.activity.controlsFader.start();
                }

            }
        } else if ("com.mivorio.dev276233.app433380.Radio85033.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No stored playlist could be loaded, so the playlist is rebuilt by expansion, whose
            // result comes back as PLAYLIST_EXPANDED.
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev276233.app433380.Radio85033.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same install steps as PLAYLIST_LOADED, without savePlaylist, updateNowPlaying or the
            // fader restart; the EXPAND intent already asked the manager to save after expanding.
            boolean playNow = (this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)));
            RepeatMode mode = this.activity.getRepeatMode();
            PlaylistMode plm = this.activity.getPlaylistMode();
            Playlist playlist = Radio85033_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(mode);
                this.activity.playlist.setPlaylistMode(plm);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                if (playNow) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.notifyPlaylistChanged();
                }

            }

            // The spinner is hidden even when no playlist came back.
            this.activity.hideRefreshProgress();
        } else if ("com.mivorio.dev276233.app433380.Radio85033.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev276233.app433380.Radio85033.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusText = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // The STATUS extra must name a PlaylistStatus constant; only ERROR_EXPANDING has
                // an effect, hiding the spinner shown by expandPlaylist.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                switch(status) {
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
