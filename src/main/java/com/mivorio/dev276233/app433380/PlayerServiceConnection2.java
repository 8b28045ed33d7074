package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
     * Service connection for binding to the AudioService.
     *
     * <p>Synchronizes the local playlist with the service's playlist and starts the
     * first track if a start is pending.
     */
    final class PlayerServiceConnection2 implements ServiceConnection {

        final Radio85039 radio;

        PlayerServiceConnection2(Radio85039 radio) {
            this.radio = radio;
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // The binder must be a LocalBinder from this process; any other binder throws
            // ClassCastException here.
            radio.audioService = (AudioService) ((LocalBinder) service).getTarget();
            radio.serviceBound = true;

            // The UI is updated before the paused check, so it reflects the newly bound service.
            radio.updatePlaybackUi();

            // The service is paused while this playlist is active
            if (radio.audioService != null && radio.isPlaylistActive() &&
                    (radio.audioService.getState() == PlaybackState.Paused)) {
                radio.startTimeBlink();
            }

            // Both sides are needed. If either is null, nothing is synced and no pending start is
            // made.
            if (radio.playlist != null && radio.audioService != null) {
                Playlist servicePlaylist = radio.audioService.getPlaylist();

                // When the service playlist is missing or empty, this screen's playlist is pushed
                // into it.
                if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.notifyPlaylistChanged();
                    radio.audioService.setAutoPlay(Radio85039.isFirstRun);
                } else if (radio.playlist.isSamePlaylist(servicePlaylist)) {
                    // When it holds the same playlist, the service's copy wins. The adapter is pointed at it so the
                    // list shows what the service plays.
                    radio.playlist = servicePlaylist;
                    radio.audioService.notifyPlaylistChanged();
                    radio.audioService.setAutoPlay(Radio85039.isFirstRun);

                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }

                // A pending start of the first track runs only after the playlists agree.
                if (radio.restorePending) {
                    radio.playTrack(0);
                    radio.restorePending = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag changes; audioService keeps its reference.
            radio.serviceBound = false;
        }

    }
