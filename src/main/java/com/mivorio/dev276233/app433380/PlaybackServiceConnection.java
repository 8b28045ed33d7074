package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Obtains a reference to the playback service and syncs the playlist with it.
 */
final class PlaybackServiceConnection implements ServiceConnection {
    final Radio85021 radio;

    PlaybackServiceConnection(Radio85021 parent) {
        this.radio = parent;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a LocalBinder whose target is an AudioService, or the casts throw.
        radio.audioService = (AudioService) ((LocalBinder) service).getTarget();
        radio.bound = true;

        PlaybackState currentState;
        PlaylistAdapter lvAdapter;

        Radio85021.checkState();
        radio.updateViews();

        // The paused state is shown only while the screen is active.
        if (radio.audioService != null&&radio.isActive()) {
        	currentState = radio.audioService.getState();
            if (currentState == PlaybackState.Paused) {
                radio.showPausedState();
            }
        }
        if (radio.pendingRefresh != null && radio.audioService != null) {
            Playlist ref;

            ref = radio.audioService.getPlaylist();
            // A service with no playlist or an empty one adopts the pending playlist and
            // refreshes.
            if (ref == null || ref.size() == 0) {
                radio.audioService.setPlaylist(radio.pendingRefresh);
                radio.audioService.notifyPlaylistChanged();

                radio.audioService.setPlaybackMode(Radio85021.getPlaybackMode());
            } else {
                // If the source matches, the screen switches to the service's own playlist object
                // and the adapter follows. A different source leaves both untouched.
                if (radio.pendingRefresh.hasSameSource(ref)) {
                    radio.pendingRefresh = ref;

                    radio.audioService.notifyPlaylistChanged();

                    radio.audioService.setPlaybackMode(Radio85021.getPlaybackMode());
                    Radio85021.getPlaybackMode();

                    lvAdapter = (PlaylistAdapter) radio.getListAdapter();
                    if (lvAdapter != null) {
                    	lvAdapter.setPlaylist(ref);
                    }
                }
            }

            Radio85021.getPlaybackMode();
            // Playback is synced only when pendingSync is set and a pending playlist exists.
            if (radio.pendingSync) {
                radio.syncPlayback();
                radio.updateControls();
            }
        }
    }

    /**
     * Only the bound flag is cleared. The audioService reference is kept.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.bound = false;
    }
}
