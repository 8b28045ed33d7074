/*
 * Installs a bound AudioService into a Radio85042 screen and reconciles the screen's playlist with
 * the one the service holds. On connect it records the service and the bound flag, refreshes the
 * now-playing display and restarts the progress timer for a paused playlist. It then pushes the
 * local playlist, adopts the service's matching instance, or leaves both alone, and finally runs
 * any play deferred in pendingSync. All state lives on the radio object, which this class writes
 * directly.
 */
package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio85042PlaybackConnection implements ServiceConnection {

    final Radio85042 radio;

    Radio85042PlaybackConnection(Radio85042 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // This cast holds only for a binder returned within the same process.
        LocalBinder binder = (LocalBinder) service;
        radio.audioService = (AudioService) binder.getTarget();
        radio.serviceBound = true;

        // Runs after audioService is assigned, so the now-playing refresh can read the new
        // service.
        radio.updateNowPlaying();

        // Restore the paused state when the service is paused on our playlist
        if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
            radio.progressTimer.start();
        }

        // Synchronise our local playlist with the playlist in the audio service (if needed)
        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();

            // An absent or empty service playlist is replaced by ours. A non-empty one that does
            // not match is left alone, and the local playlist is kept.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                // Service playlist is empty, so hand it our local one
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.notifyPlaylistChanged();
            } else if (radio.playlist.isSamePlaylist(servicePlaylist)) {
                // Adopting the service's instance puts the activity, adapter and service on one
                // object.
                radio.playlist = servicePlaylist;
                radio.audioService.notifyPlaylistChanged();

                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            // Run the pending sync now that the service is bound
            if (radio.pendingSync) {
                // Reached only inside the non-null playlist branch, so with no local playlist a
                // pending sync stays pending until a later connection.
                radio.playTrack(0);
                radio.pendingSync = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // audioService keeps its last reference; only the bound flag changes.
        radio.serviceBound = false;
    }
}
