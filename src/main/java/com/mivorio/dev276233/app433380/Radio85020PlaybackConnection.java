/*
 * On connect, takes the AudioService out of the LocalBinder, marks Radio85020 bound and refreshes
 * its playback UI. It then reconciles the playlists: an empty service takes the page's list, and a
 * service holding the same playlist supplies the object the page and adapter use from then on. A
 * disconnect only flips the bound flag.
 */
package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Obtains a reference to the playback service for Radio85020 and syncs the playlist with it.
 */
final class Radio85020PlaybackConnection implements ServiceConnection {
    final Radio85020 radio;

    Radio85020PlaybackConnection(Radio85020 parent) {
        this.radio = parent;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a LocalBinder whose target is an AudioService, or the casts throw.
        radio.audioService = (AudioService) ((LocalBinder) service).getTarget();
        radio.serviceBound = true;

        radio.refreshPlaybackUi();

        // A service paused on this playlist gets the paused state shown.
        if (radio.audioService != null && radio.isServicePlayingPlaylist()
                && radio.audioService.getState() == PlaybackState.Paused) {
            // startProgressTimer is static and takes the page, and it runs before the playlists
            // are reconciled below.
            Radio85020.startProgressTimer(radio);
        }
        // Both the page playlist and the service must exist. Without a page playlist, no sync and
        // no pending start take place.
        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // A service with no playlist or an empty one adopts the page's playlist. One holding
            // the same playlist makes the page and its adapter use the service's object.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                // The page's own Playlist object is handed over, so afterwards the service and the
                // page share it.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.notifyPlaylistChanged();
            } else if (radio.playlist.isSamePlaylist(servicePlaylist)) {
                radio.playlist = servicePlaylist;
                radio.audioService.notifyPlaylistChanged();
                // The cast expects the list adapter to be a PlaylistAdapter. The null check covers
                // a page that has no adapter set yet.
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // The first track starts only when a start was asked for before the service connected.
            if (radio.needsRefresh) {
                Radio85020.playFirstTrack(radio);
                // Clearing the flag right after the start keeps a later reconnect from starting
                // the first track again.
                Radio85020.clearNeedsRefresh(radio);
            }
        }
    }

    /**
     * Only the bound flag is cleared. The audioService reference is kept.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
