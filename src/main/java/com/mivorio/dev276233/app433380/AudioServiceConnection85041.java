/*
 * Hands a bound audio service to the Radio85041 screen. On connection it stores the service, marks
 * it bound, refreshes the now-playing display, and starts the time blink if this screen's playback
 * is paused. It then reconciles playlists: a service with no playlist receives the screen's list,
 * and when both hold the same playlist the screen adopts the service's instance. A different
 * non-empty service playlist is left as it is.
 */
package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection85041 implements ServiceConnection {
    final Radio85041 radio;

    AudioServiceConnection85041(Radio85041 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioService = (AudioService) ((LocalBinder) service).getTarget();
        radio.serviceBound = true;
        radio.updateNowPlaying();
        if (radio.audioService != null && radio.isPlayingHere() && radio.audioService.getState() == PlaybackState.Paused) {
            radio.startTimeBlinking();
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.notifyPlaylistChanged();
            } else if (radio.playlist.isSamePlaylist(servicePlaylist)) {
                radio.playlist = servicePlaylist;
                radio.audioService.notifyPlaylistChanged();
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // A pending restore starts track 0 only after the playlists are reconciled, and the
            // flag is cleared after that call.
            if (radio.pendingRestore) {
                radio.playTrack(0);
                radio.pendingRestore = false;
            }
        }
    }

    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared here, so audioService keeps its last reference.
        radio.serviceBound = false;
    }
}
