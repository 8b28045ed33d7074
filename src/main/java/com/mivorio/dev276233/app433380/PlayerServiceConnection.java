/*
 * Handles binding to the audio service for the Radio85034 screen. It stores the service, refreshes
 * the playback state and reconciles the screen's playlist with the service's. A matching non-empty
 * service playlist replaces the screen's own instance. An empty or missing one is given the
 * screen's playlist instead.
 */
package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {

    //region Constructors

    PlayerServiceConnection(Radio85034 radio) {
        this.radio = radio;
    }

    //endregion

    //region ServiceConnection

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        LocalBinder localBinder = (LocalBinder) iBinder;
        radio.audioService = (AudioService) localBinder.getTarget();

        radio.serviceBound = true;
        radio.updatePlaybackState();

        // startTimeBlink runs only when this playlist is playing and the service reports Paused,
        // so a paused track gets a blinking time.
        if (radio.audioService != null && radio.isPlayingThisPlaylist() &&
                radio.audioService.getState() == PlaybackState.Paused) {
            radio.startTimeBlink();
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // When the service holds a different non-empty playlist, neither side is changed.
                if (radio.playlist.isSamePlaylist(servicePlaylist)) {
                    radio.playlist = servicePlaylist;
                    radio.audioService.notifyPlaylistChanged();


                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();

                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.notifyPlaylistChanged();
            }


            // pendingSelectionRestore is cleared only after playTrack(0), and only when both the
            // playlist and the service exist; otherwise it stays set for a later connection.
            if (radio.pendingSelectionRestore) {
                radio.playTrack(0);
                radio.pendingSelectionRestore = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        radio.serviceBound = false;
    }

    //endregion

    //region Properties

    final Radio85034 radio;

    //endregion

}
