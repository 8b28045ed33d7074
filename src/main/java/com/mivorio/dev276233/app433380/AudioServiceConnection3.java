package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3
    implements ServiceConnection
{

    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        // The binder must be a ServiceBinder; any other type throws ClassCastException.
        radio.audioService = (AudioService)((ServiceBinder)binder).getTarget();
        radio.serviceBound = true;
        Radio90060.access$3700();
        radio.updatePlaybackUi();
        // access$6300 runs only when the service is paused on this activity's playlist.
        if(radio.audioService != null && radio.isPlayingCurrentPlaylist() && radio.audioService.getState() == PlayerState.Paused)
        {
            Radio90060.access$6300(radio);
        }
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // A null or empty service playlist is replaced by ours. One with the same source
            // replaces ours instead. A different playlist is left alone.
            if(playlist == null || playlist.size() == 0)
            {
                // The service has no playlist yet, hand it ours
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                AudioService audioservice2 = radio.audioService;
                Radio90060 radio90060 = radio;
                audioservice2.setPlaybackMode(Radio90060.access$4400());
            } else
            if(radio.playlist.hasSameSource(playlist))
            {
                // After this, the service and the list adapter share the same playlist instance.
                radio.playlist = playlist;
                radio.audioService.refreshPlaylist();
                AudioService audioservice = radio.audioService;
                Radio90060 radio90060_1 = radio;
                audioservice.setPlaybackMode(Radio90060.access$4400());
                Radio90060 radio90060_2 = radio;
                Radio90060.access$4400();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if(playlistadapter != null)
                {
                    playlistadapter.setPlaylist(playlist);
                }
            }
            Radio90060.access$4400();
            // The refresh calls run only after the two playlists are reconciled.
            if(radio.needsListRefresh)
            {
                Radio90060.access$6900(radio);
                Radio90060.access$7000(radio);
            }
        }
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the bound flag is cleared; audioService keeps its last reference.
        radio.serviceBound = false;
    }

    AudioServiceConnection3(Radio90060 radio90060)
    {
        radio = radio90060;
    }

    final Radio90060 radio;
}
