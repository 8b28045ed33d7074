/*
 * Connects the screen to the audio playback service. On connect, it stores the service on
 * Radio85036, marks it bound and refreshes the now-playing display. It then matches up the
 * screen's playlist with the service's: an empty or missing service playlist is filled from the
 * screen's, and a matching one replaces the screen's copy and its adapter's. A pending sync then
 * plays track 0. On disconnect only the bound flag is cleared, and audioService keeps its last
 * value.
 */
package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection85036 implements ServiceConnection {

        final Radio85036 radio;
        
        AudioServiceConnection85036(Radio85036 radio) {
            this.radio = radio;
        }

        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder must be a LocalBinder; any other binder type throws ClassCastException
            // here.
            radio.audioService = (AudioService) ((LocalBinder) service).getTarget();
            radio.isServiceBound = true;


            radio.updateNowPlaying();

            if (radio.audioService != null) {
                final boolean playingCurrent = radio.isPlayingCurrentPlaylist();
                // The time updater is started here only when the service is paused on this
                // screen's own playlist.
                if (playingCurrent && radio.audioService.getState() == PlaybackState.Paused) {
                    radio.timeUpdater.start();
                }
            }

            if (radio.playlist != null && radio.audioService != null) {
                Playlist servicePlaylist = radio.audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.notifyPlaylistChanged();
                } else {
                    // When both hold the same playlist, the service's copy wins, and the screen
                    // and its adapter switch to it.
                    if (radio.playlist.isSamePlaylist(servicePlaylist)) {
                        radio.playlist = servicePlaylist;
                        radio.audioService.notifyPlaylistChanged();

                        final PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }

                // The pending sync runs only once a playlist and the service both exist, and the
                // flag is cleared afterwards so the same request does not replay track 0.
                if (radio.pendingSync) {
                    radio.playTrack(0);
                    radio.pendingSync = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            radio.isServiceBound = false;
        }
    }
