/*
 * Applies the playlist manager service's results to the activity. PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED both take the playlist from the manager's static holder, reapply the saved
 * repeat and shuffle modes, line it up with the audio service and redraw the list. A load also
 * saves it and refreshes the playback controls; an expansion hides the refresh spinner.
 * PLAYLIST_NOT_LOADED starts an expansion, and an ERROR with status ERROR_EXPANDING hides the
 * spinner too. The audio service only gets the new playlist when it held none or already played an
 * equal one, so another playlist keeps playing untouched.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90059$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio90059 radio;

    public Radio90059$PlaylistManagerReceiver(Radio90059 a) {
        radio = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean startPlaying;
        String s_action = intent.getAction();
            
        if ("com.mivorio.dev276233.app433380.Radio90059.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(s_action)) {
            // Computed before radio.playlist is replaced, so isSamePlaylist compares the service's
            // playlist with the one the activity showed until now.
            startPlaying = radio.audioService != null &&
                    (radio.audioService.getPlaylist() == null ||
                            radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
            // Repeat is set to the saved repeat mode on every load and expansion; the playlist mode
            // comes from getPlaylistMode.
            RepeatMode repeatMode = radio.getRepeatMode();
            PlaylistMode playlistMode = radio.getPlaylistMode();

            // The playlist comes from the manager to avoid passing a big data structure in the broadcast intent
            Playlist loaded = Radio90059_PlaylistManager.getCurrentPlaylist();
            // A null result leaves the previous playlist and every view as they were.
            if (loaded != null) {
                radio.playlist = loaded;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                // syncWithService carries the service's current track and playback state into the
                // new playlist before the list is redrawn from it.
                radio.syncWithService(radio.playlist);
                radio.refreshListView(radio.getListView());
                
                // Written back through the manager so the next onCreate can load it instead of
                // expanding again.
                radio.savePlaylist();
                
                if (startPlaying) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.notifyPlaylistChanged();
                }
                
                radio.refreshPlaybackUi();
                
                // refreshPlaybackUi doesn't start the paused-time blinking, so a playlist loaded
                // while paused starts it here.
                if (radio.audioService != null && radio.isPlayingThisPlaylist() && 
                        radio.audioService.getState() == PlaybackState.Paused) {
                    radio.startTimeBlink();
                }
            }
                
        } else if ("com.mivorio.dev276233.app433380.Radio90059.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(s_action)) {
                
            // No saved playlist could be loaded; tell the playlist manager to expand the playlist.
            radio.expandPlaylist();

        } else if ("com.mivorio.dev276233.app433380.Radio90059.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(s_action)) {
            // Same rule as for a load: compared with the old playlist before it is replaced below.
            startPlaying = radio.audioService != null &&
                    (radio.audioService.getPlaylist() == null ||
                            radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
            RepeatMode repeatMode = radio.getRepeatMode();
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist expanded = Radio90059_PlaylistManager.getCurrentPlaylist();
            if (expanded != null) {
                radio.playlist = expanded;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.syncWithService(radio.playlist);
                radio.refreshListView(radio.getListView());
                
                if (startPlaying) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.notifyPlaylistChanged();
                }
            }
                
            // Hide the progress bar
            radio.hideProgressAction();

        } else if ("com.mivorio.dev276233.app433380.Radio90059.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(s_action)) {
            // Nothing to do once the playlist is saved

        } else if ("com.mivorio.dev276233.app433380.Radio90059.PlaylistManager.broadcast.ERROR".equals(s_action)) {
                
            String statusText = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS");

            if (statusText != null) {
                // The STATUS extra must be a PlaylistStatus constant name or valueOf throws.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                    
                switch (status) {
                    // Only a failed expansion ends the spinner; every other status is ignored.
                    case ERROR_EXPANDING:
                        radio.hideProgressAction();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
