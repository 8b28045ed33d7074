package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service and settles which playlist wins between the screen and the service.
 */
final class PlaybackServiceConnectionTwo implements ServiceConnection {
    final Radio85026 radio;

    PlaybackServiceConnectionTwo(Radio85026 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder, otherwise this cast throws.
        this.radio.audioService = (AudioService) ((LocalBinder) binder).getTarget();
        this.radio.serviceBound = true;
        Radio85026.resetProgressState();
        this.radio.updateNowPlaying();
        // Resumes only when this screen's playlist is playing and the service is paused.
        if (this.radio.audioService != null && this.radio.isPlayingPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
            Radio85026.resumeFromPause(this.radio);
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist playlist = this.radio.audioService.getPlaylist();
            // A service with no list, or an empty one, takes the screen's playlist.
            if (playlist == null || playlist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.notifyPlaylistChanged();
                this.radio.audioService.seekTo(Radio85026.getStartPosition());
            } else if (this.radio.playlist.isDifferent(playlist)) {
                this.radio.playlist = playlist;
                this.radio.audioService.notifyPlaylistChanged();
                this.radio.audioService.seekTo(Radio85026.getStartPosition());
                Radio85026.getStartPosition();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            Radio85026.getStartPosition();
            if (this.radio.needsReload) {
                Radio85026.restorePlaylist(this.radio);
                Radio85026.restorePosition(this.radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag changes; audioService keeps its last reference.
        this.radio.serviceBound = false;
    }
}
