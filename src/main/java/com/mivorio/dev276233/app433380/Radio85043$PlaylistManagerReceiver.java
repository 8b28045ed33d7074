/*
 * Reacts to the playlist manager's broadcasts for this screen. A loaded or expanded playlist is
 * fetched from the manager's static current-playlist slot, given the activity's saved repeat and
 * playlist modes, synced to the audio service and shown in the list. A failed load triggers
 * expandPlaylist, whose result arrives later as PLAYLIST_EXPANDED or ERROR. Expansion results and
 * ERROR_EXPANDING errors hide the refresh progress that expandPlaylist showed, and PLAYLIST_SAVED
 * is ignored.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio85043$PlaylistManagerReceiver extends BroadcastReceiver {

    /**
     * Registered in the activity's onStart and unregistered in its onStop.
     */
    public Radio85043$PlaylistManagerReceiver(Radio85043 activity1)
    {
        super();
        activity = activity1;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        RepeatMode playbackMode;
        boolean serviceUsesPlaylist;
        PlaylistMode shuffleMode;
        Playlist currentPlaylist;
        String action;
        String errorText;
        action = intent.getAction();
        if ("com.mivorio.dev276233.app433380.Radio85043.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // The flag ends true only when a service is bound and either holds no playlist or
            // holds one matching the activity's; a service on another playlist is not switched
            // over.
            serviceUsesPlaylist = true;
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                serviceUsesPlaylist = false;
            }
            // Every loaded playlist takes the saved repeat mode, and the playlist mode comes from
            // the activity.
            playbackMode = activity.getRepeatMode();
            shuffleMode = activity.getPlaylistMode();
            // The manager hands the playlist over through a static slot rather than the
            // broadcast's extras, so a null there means nothing is applied.
            currentPlaylist = Radio85043_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                activity.playlist = currentPlaylist;
                activity.playlist.setRepeatMode(playbackMode);
                activity.playlist.setPlaylistMode(shuffleMode);
                // syncServicePlaylist already passes the playlist to a service that has none or
                // the same one; the explicit setPlaylist below repeats it only when the check
                // above allowed it.
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                // Sends the playlist, with the modes just applied, to the manager's SAVE action.
                activity.savePlaylist();
                if (serviceUsesPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }
                activity.updatePlaybackUi();
                // A service paused on this playlist gets the ticker restarted, as the Paused state
                // broadcast would do.
                if (activity.audioService != null && activity.isPlayingFromPlaylist() &&
                    activity.audioService.getState() == PlaybackState.Paused) {
                    if (activity.positionTicker != null) {
                        activity.positionTicker.start();
                    }
                }
            }
        } else if ("com.mivorio.dev276233.app433380.Radio85043.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A load that fails falls back to rebuilding the playlist from resources.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev276233.app433380.Radio85043.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same flow as PLAYLIST_LOADED but without a save, since expandPlaylist already asks
            // the manager to save after expanding, and without refreshing the playback controls.
            serviceUsesPlaylist = true;
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                serviceUsesPlaylist = false;
            }
            playbackMode = activity.getRepeatMode();
            shuffleMode = activity.getPlaylistMode();
            currentPlaylist = Radio85043_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                activity.playlist = currentPlaylist;
                activity.playlist.setRepeatMode(playbackMode);
                activity.playlist.setPlaylistMode(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                if (serviceUsesPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }
            }
            // Progress is hidden even when no playlist came back.
            activity.hideRefreshProgress();
        } else {
            if ("com.mivorio.dev276233.app433380.Radio85043.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                return;
            }
            // The STATUS extra is a PlaylistStatus constant name; valueOf throws on any other
            // string, and only ERROR_EXPANDING changes the screen.
            if ("com.mivorio.dev276233.app433380.Radio85043.PlaylistManager.broadcast.ERROR".equals(action)) {
                errorText = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS");
                if (errorText != null) {
                    PlaylistStatus playlistStatus =
                        PlaylistStatus.valueOf(errorText);
                    switch (playlistStatus) {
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

    final Radio85043 activity;
}
