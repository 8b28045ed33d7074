/*
 * Connects a Radio85033 page to the audio service and reconciles the page's playlist with the one
 * the service holds. When the service connects, the callback stores the service reference on the
 * page, marks it bound and refreshes the now-playing display. A service that is paused on this
 * playlist gets the controls fader started. The two playlists are then reconciled, and a start
 * that was requested earlier plays track 0. Disconnection only clears the bound flag, so the page
 * keeps reading the last service reference.
 */
package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio85033 to the player service and settles the page's playlist with the one the service
 * holds. Written on the model of its pair partner Radio85032's connection.
 */
final class Radio85033PlaybackConnection implements ServiceConnection {

    Radio85033PlaybackConnection(Radio85033 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a LocalBinder whose target is an AudioService, or the casts throw.
        radio.audioService = (AudioService) ((LocalBinder) service).getTarget();
        // The bound flag is set before any UI refresh. Everything after this point can therefore
        // treat the service as connected.
        radio.serviceBound = true;
        radio.updateNowPlaying();

        // A service paused on this playlist gets the paused state shown.
        if (radio.audioService != null && radio.isPlayingThisPlaylist()
                && radio.audioService.getState() == PlaybackState.Paused
                && radio.controlsFader != null) {
            radio.controlsFader.start();
        }
        // The reconciliation and the deferred start both need the page's playlist. Without one,
        // needsSync stays set and nothing starts playing.
        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // A service with no playlist or an empty one adopts the page's playlist. One holding
            // the same playlist makes the page and its adapter use the service's object.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.notifyPlaylistChanged();
            } else if (radio.playlist.isSamePlaylist(servicePlaylist)) {
                // The page now holds the service's own instance, so later changes made through
                // either one affect the same object.
                radio.playlist = servicePlaylist;
                radio.audioService.notifyPlaylistChanged();
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // The first track starts only when a start was asked for before the service connected.
            if (radio.needsSync) {
                // Runs after the reconciliation, so the playlist is settled before track 0 is
                // requested. The flag is cleared only after the call returns, so an exception
                // leaves it set.
                radio.playTrack(0);
                radio.needsSync = false;
            }
        }
    }

    /**
     * Only the bound flag is cleared. The audioService reference is kept.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }

    /**
     * The page whose fields this connection reads and writes. It is fixed at construction.
     */
    final Radio85033 radio;
}
