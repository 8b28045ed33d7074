/*
 * Applies the playlist manager service's results to the owning Radio85021 activity. A loaded or
 * expanded playlist is read from the static Radio85021_PlaylistManager current-playlist slot. It
 * then receives the saved repeat and playlist modes, is handed to the audio service and is shown
 * in the list. A failed load starts an expansion, whose outcome comes back here as
 * PLAYLIST_EXPANDED or ERROR, and both of those paths end the refresh spinner. Save results need
 * no action.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles intents from the PlaylistManager service.
 */
public class Radio85021$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The activity.
     */
    final Radio85021 activity;

    /**
     * Creates a new {@code Radio85021PlaylistManagerReceiver} instance.
     */
    public Radio85021$PlaylistManagerReceiver(Radio85021 activity) {
        super();
        this.activity = activity;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev276233.app433380.Radio85021.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // needSync is worked out before activity.playlist is replaced, so it compares the
            // service's playlist with the old list. It is true when the service is bound and holds
            // either no playlist or the same playlist. Example: service playing this list gives
            // true, and the service is given the new object below. Service playing some other list
            // gives false, and that list is left alone.
            boolean needSync =
                activity.audioService != null
                && (activity.audioService.getPlaylist() == null
                        || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            RepeatMode defaultRepeatMode = activity.getRepeatMode();
            PlaylistMode defaultPlaylistMode = activity.getPlaylistMode();

            // The loaded list comes from the static handoff. Repeat is the saved repeat mode and the
            // mode comes from getPlaylistMode.
            Playlist temp = Radio85021_PlaylistManager.getCurrentPlaylist();
            // A null handoff leaves the activity's list untouched and skips every step below.
            if (temp != null) {
                activity.playlist = temp;
                activity.playlist.setRepeatMode(defaultRepeatMode);
                activity.playlist.setPlaylistMode(defaultPlaylistMode);

                // syncServicePlaylist copies the service's current index and playback state into
                // the new list before the list view is refreshed from it.
                activity.syncServicePlaylist(activity.playlist);

                activity.refreshList(activity.getListView());

                // A loaded list is written back through savePlaylist, which puts it into the same
                // static slot and starts a SAVE.
                activity.savePlaylist();

                if (needSync) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }
                
                activity.updateNowPlaying();

                // If the service sits paused on this list, the progress timer is started, just as
                // the Paused state broadcast would do.
                if (activity.audioService != null
                        && activity.isServicePlayingPlaylist()
                        && activity.audioService.getState() == PlaybackState.Paused) {
                    if (activity.progressTimer != null) {
                        activity.progressTimer.start();
                    }
                }
            }
        }
        else if ("com.mivorio.dev276233.app433380.Radio85021.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // Nothing could be loaded, so the list is built by expansion instead. expandPlaylist
            // also shows the refresh spinner that the PLAYLIST_EXPANDED or ERROR branch later
            // hides.
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev276233.app433380.Radio85021.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // This is the same handoff as PLAYLIST_LOADED, with two differences. The list is not
            // saved here, because the expand intent already asks the manager to save after
            // expanding. Now-playing is not refreshed.
            boolean needSync =
                activity.audioService != null
                && (activity.audioService.getPlaylist() == null
                        || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            RepeatMode defaultRepeatMode = activity.getRepeatMode();
            PlaylistMode defaultPlaylistMode = activity.getPlaylistMode();

            Playlist temp = Radio85021_PlaylistManager.getCurrentPlaylist();
            if (temp != null) {
                activity.playlist = temp;
                activity.playlist.setRepeatMode(defaultRepeatMode);
                activity.playlist.setPlaylistMode(defaultPlaylistMode);

                activity.syncServicePlaylist(activity.playlist);

                activity.refreshList(activity.getListView());

                if (needSync) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }
            }

            // The spinner is hidden even when no playlist was handed back.
            activity.hideRefreshProgress();
        }
        else if ("com.mivorio.dev276233.app433380.Radio85021.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // Saving needs no handling here.
        }
        else if ("com.mivorio.dev276233.app433380.Radio85021.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // The STATUS extra must name a PlaylistStatus constant, or valueOf throws. Only
                // ERROR_EXPANDING is acted on, by ending the spinner that expandPlaylist started.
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
