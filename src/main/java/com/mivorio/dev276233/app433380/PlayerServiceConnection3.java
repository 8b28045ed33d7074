/*
 * Hooks Radio90069 to the bound playback service. On connect it stores the service, refreshes the
 * now-playing display and starts progressTimer if this playlist is paused. It then reconciles
 * playlists: an empty service playlist receives the screen's, while a matching one replaces the
 * screen's copy and the adapter's. A pending restart then plays track 0. Disconnect only clears
 * serviceConnected.
 */
package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection3 implements ServiceConnection {
    final Radio90069 radio;

    PlayerServiceConnection3(Radio90069 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioService = (AudioService) ((LocalBinder) service).getTarget();
        radio.serviceConnected = true;
        radio.updateNowPlaying();

        if (radio.audioService != null && radio.isPlayingThisPlaylist() &&
                radio.audioService.getState() == PlaybackState.Paused) {
            radio.progressTimer.start();
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist remote = radio.audioService.getPlaylist();
            // Null or size zero means the service holds nothing, so the local playlist is pushed.
            if (remote == null || remote.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.notifyPlaylistChanged();
            } else if (radio.playlist.isSamePlaylist(remote)) {
                radio.playlist = remote;
                radio.audioService.notifyPlaylistChanged();
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(remote);
                }
            }

            // Reached only with both a playlist and a service; clearing the flag after
            // playTrack(0) stops a later reconnect from replaying.
            if (radio.restartPending) {
                radio.playTrack(0);
                radio.restartPending = false;
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.serviceConnected = false;
    }
}
