package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Used to receive messages from the Playlist Manager.
 */
public class Radio85029$PlaylistManagerReceiver extends BroadcastReceiver
{
    private final Radio85029 radio;

    /**
     * Create an instance of PlaylistManagerReceiver.
     */
    public Radio85029$PlaylistManagerReceiver(Radio85029 radio)
    {
        this.radio = radio;
    }

    /**
     * Called when an intent is broadcast from the Playlist Manager.
     *
     * @param context The Context in which the receiver is running.
     * @param intent The Intent being received.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Decided before the playlist is replaced: the service follows the new list only if it had
        // none or was playing the old one.
        boolean synchronizePlaylists = false;
    	if(radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)))
    		synchronizePlaylists = true;

        String action = intent.getAction();

        if("com.mivorio.dev276233.app433380.Radio85029.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // get the current playback mode
            final RepeatMode repeatMode = radio.getRepeatMode();
            final PlaylistMode playlistMode = radio.getPlaylistMode();

            // The manager service hands the list over through this static field.
            Playlist playlist = Radio85029_PlaylistManager.getCurrentPlaylist();
            if(playlist != null)
            {
                radio.playlist = playlist;

                // save the current playback mode
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);

                // synchronize with the audio service's song (if playing)
                Radio85029.syncPlaylist(radio, radio.playlist);

                // refresh the list
                radio.refreshList(radio.getListView());

                // save the playlist so we will have it next time we run
                radio.savePlaylist();

                // replace the playlist being played with this new playlist
                if(synchronizePlaylists)
                {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.notifyPlaylistChanged();
                }

                // update the UI
                radio.updatePlaybackUi();

                // a paused track needs the progress timer running
                if(radio.audioService != null && radio.isPlayingPlaylist())
                {
                    // The timer drives the status blink while paused.
                    if(radio.audioService.getState() == PlaybackState.Paused)
                    {
                        if(radio.progressTimer != null)
                            radio.progressTimer.start();
                    }
                }
            }
        }
        else if("com.mivorio.dev276233.app433380.Radio85029.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // try to expand the playlist
            radio.expandPlaylist();
        }
        else if("com.mivorio.dev276233.app433380.Radio85029.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // get the current playback mode
            final RepeatMode repeatMode = radio.getRepeatMode();
            final PlaylistMode playlistMode = radio.getPlaylistMode();

            Playlist playlist = Radio85029_PlaylistManager.getCurrentPlaylist();
            if(playlist != null)
            {
                radio.playlist = playlist;

                // save the current playback mode
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);

                // synchronize with the audio service's song (if playing)
                Radio85029.syncPlaylist(radio, radio.playlist);

                // refresh the list
                radio.refreshList(radio.getListView());

                // replace the playlist being played with this new playlist
                if(synchronizePlaylists)
                {
                    // Same rule as for a loaded list. The expanded list is not saved again here,
                    // because the expansion request already asks the service to save it.
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.notifyPlaylistChanged();
                }
            }

            // The spinner stops even when no playlist came back.
            radio.hideRefreshProgress();
        }
        else if("com.mivorio.dev276233.app433380.Radio85029.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
        }
        else if("com.mivorio.dev276233.app433380.Radio85029.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusVal = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS");
            if(statusVal != null)
            {
                // The status extra must name a PlaylistStatus constant, or valueOf throws.
                PlaylistStatus status = PlaylistStatus.valueOf(statusVal);
                switch(status)
                {
                    // Only expansion errors stop the spinner.
                    case ERROR_EXPANDING:
                    {
                        radio.hideRefreshProgress();
                        break;
                    }

                    default:
                        break;
                }
            }
        }
    }
}
