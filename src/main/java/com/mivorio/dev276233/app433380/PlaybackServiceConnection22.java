package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection22
    implements ServiceConnection
{

    PlaybackServiceConnection22(Radio85032 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        // The cast requires a LocalBinder, so the service must run in this process.
        radio.audioService = (AudioService)((LocalBinder)binder).getTarget();
        radio.connected = true;
        Radio85032.logServiceState();
        radio.updateNowPlaying();
        // Playback resumes only when the service is paused on the playlist this screen shows.
        if(radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getPlayerState() == PlayerState.Paused)
        {
            Radio85032.resumePlayback(radio);
        }
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // If the service holds a non-empty playlist from the same source, this screen adopts
            // that object. Screen and adapter then share the service's state. A playlist from
            // another source is left untouched.
            if(playlist != null && playlist.size() != 0)
            {
                if(radio.playlist.hasSameSource(playlist))
                {
                    radio.playlist = playlist;
                    radio.audioService.refreshPlaylist();
                    AudioService audioService = radio.audioService;
                    audioService.setPlaylistKey(Radio85032.getPlaylistKey());
                    Radio85032.getPlaylistKey();
                    PlaylistAdapter listAdapter = (PlaylistAdapter)radio.getListAdapter();
                    if(listAdapter != null)
                    {
                        listAdapter.setPlaylist(playlist);
                    }
                }
            } else
            {
                // A missing or empty service playlist is replaced by this screen's playlist.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                AudioService audioService = radio.audioService;
                audioService.setPlaylistKey(Radio85032.getPlaylistKey());
            }
            Radio85032.getPlaylistKey();
            // Sync and list state are restored only after the two playlists have been matched
            // above.
            if(radio.needsPlaylistSync)
            {
                Radio85032.restoreSyncState(radio);
                Radio85032.restoreListState(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Only the connected flag is cleared; audioService still holds its last reference.
        radio.connected = false;
    }

    final Radio85032 radio;
}
