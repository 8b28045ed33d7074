/*
 * Connects Radio85026 to the playback service: it stores the service from the local binder,
 * refreshes the now-playing display, starts the paused blink when relevant, then reconciles the
 * screen's playlist with the service's and plays track 0 if a reload is pending.
 */
package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionTwo implements ServiceConnection {
    final Radio85026 radio;

    PlaybackServiceConnectionTwo(Radio85026 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.radio.audioService = (AudioService) ((LocalBinder) binder).getTarget();
        this.radio.serviceBound = true;
        this.radio.updateNowPlaying();
        // The paused blink starts only when this screen's playlist is playing and the service is paused.
        if (this.radio.audioService != null && this.radio.isPlayingPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
            this.radio.progressUpdater.start();
        }
        // Missing or empty service playlist: it takes the screen's. Matching playlist: the screen
        // adopts the service's object and points the adapter at it, so both share one list. A
        // different non-empty playlist is left as it is.
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist playlist = this.radio.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.notifyPlaylistChanged();
            } else if (this.radio.playlist.isSamePlaylist(playlist)) {
                this.radio.playlist = playlist;
                this.radio.audioService.notifyPlaylistChanged();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            // Checked whichever branch ran above, and cleared afterwards so the reload plays only
            // once.
            if (this.radio.needsReload) {
                this.radio.playTrack(0);
                this.radio.needsReload = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is reset; audioService keeps its reference.
        this.radio.serviceBound = false;
    }
}
