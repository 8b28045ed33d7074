package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service and settles which playlist wins between the screen and the service.
 */
final class PlaybackServiceConnection3 implements ServiceConnection {
    final Radio85025 radio;

    PlaybackServiceConnection3(Radio85025 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder, otherwise this cast throws.
        this.radio.audioService = (AudioService) ((LocalBinder) service).getTarget();
        this.radio.serviceBound = true;
        Radio85025.resetProgressState();
        this.radio.updateNowPlaying();
        // Resumes only when this screen's playlist is active and the service is paused.
        if (this.radio.audioService != null && this.radio.isPlaylistActive()
                && this.radio.audioService.getState() == PlaybackState.Paused) {
            Radio85025.resumeFromPause(this.radio);
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist existingList = this.radio.audioService.getPlaylist();
            // A service with no list, or an empty one, takes the screen's playlist.
            if (existingList == null || existingList.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.notifyPlaylistChanged();
                this.radio.audioService.seekTo(Radio85025.getStartPosition());
            } else if (this.radio.playlist.isDifferent(existingList)) {
                this.radio.playlist = existingList;
                this.radio.audioService.notifyPlaylistChanged();
                this.radio.audioService.seekTo(Radio85025.getStartPosition());
                Radio85025.getStartPosition();
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(existingList);
                }
            }
            Radio85025.getStartPosition();
            if (this.radio.needsPlaylistSync) {
                Radio85025.restorePlaylist(this.radio);
                Radio85025.restorePosition(this.radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag changes; audioService keeps its last reference.
        this.radio.serviceBound = false;
    }
}
