/*
 * Binds a Radio85031 screen to the playback service. It stores the service, sets serviceBound,
 * updates the playback UI, then reconciles playlists. A matching non-empty service playlist
 * replaces the screen's playlist and the adapter's. An absent or empty service playlist is
 * replaced by the screen's. A pending needsSync then plays track 0. On disconnect only
 * serviceBound is cleared, so audioService keeps its last value.
 */
package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection4
    implements ServiceConnection
{

    PlaybackServiceConnection4(Radio85031 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        radio.audioService = (AudioService)((LocalBinder)binder).getTarget();
        radio.serviceBound = true;
        radio.updatePlaybackUi();
        // A service paused on the playlist this screen shows gets the paused state shown: the
        // elapsed time blinks.
        if(radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
        {
            radio.playbackTimer.start();
        }
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            if(playlist != null && playlist.size() != 0)
            {
                // A different non-empty playlist already in the service is kept, and this screen's
                // playlist is not pushed into it.
                if(radio.playlist.isSamePlaylist(playlist))
                {
                    // After this, the screen, its adapter and the service all reference the same
                    // playlist object.
                    radio.playlist = playlist;
                    radio.audioService.notifyPlaylistChanged();
                    PlaylistAdapter listAdapter = (PlaylistAdapter)radio.getListAdapter();
                    if(listAdapter != null)
                    {
                        listAdapter.setPlaylist(playlist);
                    }
                }
            } else
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.notifyPlaylistChanged();
            }
            // Only reached with both playlist and service present. Clearing needsSync after
            // playTrack(0) keeps a later reconnect from starting track 0 again.
            if(radio.needsSync)
            {
                radio.playTrack(0);
                radio.needsSync = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        radio.serviceBound = false;
    }

    final Radio85031 radio;
}
