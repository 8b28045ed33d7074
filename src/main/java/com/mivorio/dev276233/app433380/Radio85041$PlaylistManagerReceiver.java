/*
 * Reacts to the playlist manager's results. A loaded or expanded playlist replaces the screen's
 * playlist, a failed load starts an expansion, and an expansion error stops the refresh spinner.
 * The new playlist is read from the static Radio85041_PlaylistManager.getCurrentPlaylist() rather
 * than from the intent. It then gets the repeat and shuffle modes saved in preferences, is synced
 * into the audio service and is bound to the list adapter. PLAYLIST_SAVED is in the filter
 * Radio85041.onStart builds, but no branch here handles it.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio85041$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio85041 radio;
    
    public Radio85041$PlaylistManagerReceiver(Radio85041 radio) {
       this.radio = radio;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
         
        if ("com.mivorio.dev276233.app433380.Radio85041.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is computed before radio.playlist is replaced, so it compares against the old
            // playlist. It is true when the service has no playlist yet or holds one that
            // isSamePlaylist as the screen's previous one.
            boolean wasPlaying = 
                (radio.audioService != null) && 
                ((radio.audioService.getPlaylist() == null) || 
                    radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
            
            // We'll start each time with the saved repeat mode
            RepeatMode mode = radio.getRepeatMode();
            PlaylistMode playlistMode = radio.getPlaylistMode();
            
            // A null result leaves the screen's old playlist in place, and none of the steps below
            // run.
            Playlist newPlaylist = Radio85041_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(mode);
                radio.playlist.setPlaylistMode(playlistMode);
                
                // The service's current track index and playback state are carried over when the
                // service holds a playlist isSamePlaylist judges equal to this one.
                radio.syncServicePlaylist(radio.playlist);
                
                // Creates the list adapter or points it at the new playlist, then restores the
                // saved scroll position. It may auto-play track 0 when the activity set
                // pendingRestore.
                radio.restoreListState(radio.getListView());

                // Save the newly expanded one

                radio.savePlaylist();

                // Hands the new playlist to the service even in the case where syncServicePlaylist
                // returned early, namely when the service's playlist matched neither the screen's
                // object nor the new playlist.
                if (wasPlaying) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.notifyPlaylistChanged();
                }

                radio.updateNowPlaying();
                // updateNowPlaying never starts the blinking, so a service paused on this playlist
                // needs it restarted here.
                if (radio.audioService != null && radio.isPlayingHere() &&
                        (radio.audioService.getState() == PlaybackState.Paused)) {
                    radio.startTimeBlinking();
                }
            }

        } else if ("com.mivorio.dev276233.app433380.Radio85041.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No saved playlist was available, so expandPlaylist sends the manager an EXPAND
            // request and shows the refresh spinner.
            radio.expandPlaylist();
            
        } else if ("com.mivorio.dev276233.app433380.Radio85041.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {                
            // Same steps as PLAYLIST_LOADED, but without savePlaylist and updateNowPlaying;
            // expandPlaylist already asked the manager to save after expanding.
            boolean wasPlaying = 
                    (radio.audioService != null) && 
                    ((radio.audioService.getPlaylist() == null) || 
                        radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));

            // We'll start each time with the saved repeat mode
            RepeatMode mode = radio.getRepeatMode();
            PlaylistMode playlistMode = radio.getPlaylistMode();
            
            Playlist newPlaylist = Radio85041_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(mode);
                radio.playlist.setPlaylistMode(playlistMode);

                radio.syncServicePlaylist(radio.playlist);
                
                radio.restoreListState(radio.getListView());

                if (wasPlaying) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.notifyPlaylistChanged();
                }
            }
            
            // This runs even when no playlist came back, so an expansion reply always takes the
            // spinner down.
            radio.hideRefreshProgress();
                            
        } else if ("com.mivorio.dev276233.app433380.Radio85041.PlaylistManager.broadcast.ERROR".equals(action)) {
            String s = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS");
            if (s != null) {
                // valueOf throws for a name that is not a PlaylistStatus constant. Only
                // ERROR_EXPANDING has an effect: it hides the spinner that expandPlaylist showed.
                PlaylistStatus status =
                    PlaylistStatus.valueOf(s);
                switch (status) {
                    case ERROR_EXPANDING:
                        radio.hideRefreshProgress();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
