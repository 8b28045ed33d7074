/*
 * Reacts to the playlist manager's broadcasts for the owning activity. A loaded or expanded
 * playlist is taken from the manager's static current playlist and given the saved repeat and
 * shuffle settings. It is then handed to the audio service and shown in the list. The loaded case
 * also saves it and refreshes the now-playing display. When no saved playlist could be loaded, the
 * activity starts an expansion, whose result arrives later as the expanded broadcast; an expansion
 * error only hides the refresh spinner.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90067$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio90067 activity;

    public Radio90067$PlaylistManagerReceiver(Radio90067 activity) {
        this.activity = activity;
    }
    
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev276233.app433380.Radio90067.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced. It is true when the service has no
            // playlist yet or already plays the old one, and only then is the service switched to
            // the new list.
            boolean playlistIsLoaded = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // The modes come from the activity's saved settings rather than from the loaded list,
            // so a reload keeps the user's current shuffle and repeat choices.
            PlaylistMode mode = activity.getPlaylistMode();
            RepeatMode repeatMode = activity.getRepeatMode();
            // The manager publishes its result through this static holder. A null leaves the
            // activity's old playlist in place and skips every update below.
            Playlist playlist = Radio90067_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;

                // configure loaded playlist according to current settings
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(mode);

                // syncServicePlaylist keeps the service's current track when the service plays the
                // same playlist, and leaves a service on an unrelated playlist untouched.
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                // Saving also sets the manager's static holder to this playlist before starting
                // the SAVE service intent.
                activity.savePlaylist();
                if (playlistIsLoaded) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }

                activity.updateNowPlaying();

                // If the service is paused on this playlist, the position updater is started again
                // so the paused display continues after the reload.
                if (activity.audioService != null && activity.isServicePlayingPlaylist()) {
                    if (activity.audioService.getState() == PlaybackState.Paused) {
                        if (activity.positionUpdater != null) {
                            activity.positionUpdater.start();
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev276233.app433380.Radio90067.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No saved playlist was found, so it is rebuilt from the resource arrays; that
            // expansion reports back as PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev276233.app433380.Radio90067.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            boolean playlistIsLoaded = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            PlaylistMode mode = activity.getPlaylistMode();
            RepeatMode repeatMode = activity.getRepeatMode();
            Playlist playlist = Radio90067_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;

                // configure loaded playlist according to current settings
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(mode);

                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                if (playlistIsLoaded) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }
            }
            // The spinner is hidden even when the manager published no playlist.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev276233.app433380.Radio90067.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // valueOf throws on an unknown status name; of all statuses only ERROR_EXPANDING
                // has an effect, ending the spinner started by expandPlaylist.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
