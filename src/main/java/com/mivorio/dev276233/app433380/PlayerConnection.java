/*
 * Service callbacks for a Radio90068 screen's AudioService. On connect it stores the service,
 * marks it bound, refreshes the now-playing display and starts the progress helper for a paused
 * playlist. It then gives its playlist to a service that has none, or adopts the service's object
 * when both hold the same playlist. A pending restore then plays track 0; disconnect only clears
 * serviceBound and leaves audioService set.
 */
package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the screen to the audio service and reconciles the service's playlist with the screen's.
 */
final class PlayerConnection implements ServiceConnection {
    /**
     * Screen whose audioService, serviceBound, playlist and pendingRestore fields the callbacks
     * read and write.
     */
    final Radio90068 radio;
    
    PlayerConnection(Radio90068 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast holds only for a LocalBinder, so the service must run in the same process.
        radio.audioService = (AudioService)((LocalBinder) service).getTarget();
        radio.serviceBound = true;
        radio.refreshNowPlaying();
        if (radio.audioService != null) {
            boolean playing = radio.isServicePlayingPlaylist();
            // Resumes only when the service is paused on this screen's playlist.
            if (playing && radio.audioService.getState() == PlaybackState.Paused)
                radio.progressHelper.start();
        }
        // Without a screen playlist or a service nothing is reconciled, and pendingRestore is left
        // set.
        if (radio.playlist == null || radio.audioService == null)
            return;
        Playlist currentPlaylist = radio.audioService.getPlaylist();
        // A service with no playlist or an empty one takes this one and starts playing.
        if (currentPlaylist == null || currentPlaylist.size() == 0) {
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.notifyPlaylistChanged();
        } else {
            // A non-matching, non-empty service playlist is left untouched.
            if (radio.playlist.isSamePlaylist(currentPlaylist)) {
                // The service's instance is adopted so the screen, the service and the adapter
                // share one playlist object.
                radio.playlist = currentPlaylist;
                radio.audioService.notifyPlaylistChanged();
                PlaylistAdapter listAdapter = (PlaylistAdapter)radio.getListAdapter();
                if (listAdapter != null)
                    listAdapter.setPlaylist(currentPlaylist);
            }
        }
        // The position is restored before the service is synced to it.
        if (radio.pendingRestore) {
            radio.playTrack(0);
            // Cleared after the call, so a later reconnect does not play track 0 again.
            radio.pendingRestore = false;
        }
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The platform calls this on unexpected loss of the service, not on a normal unbind.
        radio.serviceBound = false;
    }
}
