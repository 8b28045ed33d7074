/*
 * Binds a Radio90060 activity to its audio service. On connection it stores the service, marks it
 * bound and refreshes the playback UI. It then reconciles playlists: an empty service playlist
 * receives the activity's, while a matching one replaces the activity's copy and the list
 * adapter's. A pending needsListRefresh plays track 0 once and is then cleared. Disconnection only
 * clears serviceBound and leaves audioService set.
 */
package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3
    implements ServiceConnection
{

    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        // The binder must be a LocalBinder; any other type throws ClassCastException.
        radio.audioService = (AudioService)((LocalBinder)binder).getTarget();
        radio.serviceBound = true;
        radio.updatePlaybackUi();
        // The paused state is shown only when the service is paused on this activity's playlist.
        if(radio.audioService != null && radio.isPlayingCurrentPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
        {
            radio.progressUpdater.start();
        }
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            if(playlist == null || playlist.size() == 0)
            {
                // The service has no playlist yet, hand it ours
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.notifyPlaylistChanged();
            } else
            if(radio.playlist.isSamePlaylist(playlist))
            {
                // The service's instance replaces the activity's copy, so the activity, the
                // adapter and the service all hold the same playlist object.
                radio.playlist = playlist;
                radio.audioService.notifyPlaylistChanged();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if(playlistadapter != null)
                {
                    playlistadapter.setPlaylist(playlist);
                }
            }
            if(radio.needsListRefresh)
            {
                // This runs whenever both a playlist and the service exist, including when the
                // service holds a different non-empty playlist.
                radio.playTrack(0);
                radio.needsListRefresh = false;
            }
        }
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceBound = false;
    }

    AudioServiceConnection3(Radio90060 radio90060)
    {
        radio = radio90060;
    }

    final Radio90060 radio;
}
