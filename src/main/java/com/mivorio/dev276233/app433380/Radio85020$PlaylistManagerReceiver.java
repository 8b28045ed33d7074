/*
 * Applies playlist-manager results to the activity: a loaded or expanded playlist becomes
 * activity.playlist with the saved repeat and shuffle modes, is synced into the player service and
 * redrawn in the list. A missing saved playlist triggers expansion instead, and an expansion error
 * clears the refresh spinner. Both playlist branches decide whether to update the service before
 * the activity's playlist is replaced, because that check compares the service's playlist with the
 * old one. The new playlist is read from Radio85020_PlaylistManager's static current playlist
 * rather than from the intent.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This will receive playlist manager messages.
 */
public class Radio85020$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio85020 activity;

    public Radio85020$PlaylistManagerReceiver(final Radio85020 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stays true when the service has no playlist yet, so a fresh service is handed the loaded
        // one.
        boolean updateServicePlaylist = true;
        String action = intent.getAction();
        if ("com.mivorio.dev276233.app433380.Radio85020.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Only hand the new playlist to a service that is playing this one.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                // Set when there is no service, so the later setPlaylist call never runs on a null
                // service.
                updateServicePlaylist = false;
            }
            // Read before activity.playlist is replaced, because getPlaylistMode falls back to the
            // current playlist's mode when none is saved.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode shuffleMode = activity.getPlaylistMode();
            // A null result skips all of the updates below, leaving the old playlist on screen.
            Playlist currentPlaylist = Radio85020_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                // The loaded playlist carries its own modes; these two calls overwrite them with
                // the user's saved choice.
                activity.playlist = currentPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);
                // Keeps the service's current track position when the service is already on an
                // equivalent playlist.
                Radio85020.syncServicePlaylist(activity, activity.playlist);
                Radio85020.refreshTrackList(activity, activity.getListView());
                // Only the loaded branch saves here; the expanded branch skips it because
                // expandPlaylist already asks the manager to save after expanding.
                activity.savePlaylist();
                if (updateServicePlaylist) {
                    // updateServicePlaylist can only be true here when audioService is non-null,
                    // so no null check is needed.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }
                Radio85020.hasSeekBar();
                Radio85020.hasElapsedTime();
                // Set the play button appropriately for the player state.
                activity.refreshPlaybackUi();
                // A paused track gets its progress timer started, just as the service receiver
                // does on a Paused broadcast.
                if (activity.audioService != null && activity.isServicePlayingPlaylist()
                        && activity.audioService.getState() == PlaybackState.Paused) {
                    Radio85020.startProgressTimer(activity);
                }
                Radio85020.isCachingEnabled();
            }
        } else if ("com.mivorio.dev276233.app433380.Radio85020.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No saved playlist could be used, so the playlist is rebuilt from the track
            // resources; this also shows the refresh spinner.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev276233.app433380.Radio85020.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same service check as in the loaded branch, again made against the old activity
            // playlist.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                updateServicePlaylist = false;
            }
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode shuffleMode = activity.getPlaylistMode();
            Playlist currentPlaylist = Radio85020_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                activity.playlist = currentPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);
                Radio85020.syncServicePlaylist(activity, activity.playlist);
                Radio85020.refreshTrackList(activity, activity.getListView());
                if (updateServicePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }
                Radio85020.isCachingEnabled();
            }
            // Runs even when no current playlist was found, so the spinner never stays up after an
            // expansion broadcast.
            activity.hideRefreshProgress();
        } else if (!"com.mivorio.dev276233.app433380.Radio85020.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev276233.app433380.Radio85020.PlaylistManager.broadcast.ERROR".equals(action)) {
            // The first test only excludes PLAYLIST_SAVED, so this branch runs for ERROR alone; a
            // PLAYLIST_SAVED broadcast has no effect.
            String statusStr = intent
                    .getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS");
            if (statusStr != null) {
                // valueOf throws IllegalArgumentException for a status name that is no
                // PlaylistStatus constant; only ERROR_EXPANDING changes anything.
                PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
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
