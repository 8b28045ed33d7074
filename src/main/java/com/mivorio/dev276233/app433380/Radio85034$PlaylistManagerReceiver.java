/*
 * Reacts to the playlist manager's broadcasts for Radio85034. For a loaded or expanded playlist,
 * the new list is read from the manager's static current playlist and given the activity's repeat
 * and shuffle modes. It is then installed as the activity's playlist, pushed to the audio service
 * and shown in the list. The loaded branch also writes the list back and refreshes playback state,
 * while the expanded branch hides the refresh spinner instead. A failed load starts an expansion,
 * an expansion error hides the spinner, and saved notices are ignored.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio85034$PlaylistManagerReceiver extends BroadcastReceiver {
        final Radio85034 activity;

        public Radio85034$PlaylistManagerReceiver(Radio85034 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev276233.app433380.Radio85034.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // serviceBusy is computed before activity.playlist is replaced. It is true when
                // the service holds no playlist, or holds one describing the same list as the old
                // activity playlist; in that case the service is switched to the new list directly
                // after it is installed.
                final boolean serviceBusy =
                        (activity.audioService != null) &&
                                (activity.audioService.getPlaylist() == null ||
                                 activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
                // A loaded playlist takes the saved repeat mode and the activity's shuffle
                // mode.
                RepeatMode repeatMode = activity.getRepeatMode();
                PlaylistMode playlistMode = activity.getPlaylistMode();
                // The manager's static slot must already hold the result when this broadcast
                // arrives; if it is null, nothing on screen changes.
                final Playlist newPlaylist = Radio85034_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    activity.playlist = newPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);
                    // updateServicePlaylist carries the service's current track index into the new
                    // list before the rows are redrawn, and the list is saved afterwards through
                    // the manager.
                    activity.updateServicePlaylist(activity.playlist);
                    activity.refreshList(activity.getListView());
                    activity.savePlaylist();
                    if (serviceBusy) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.notifyPlaylistChanged();
                    }
                    activity.updatePlaybackState();
                    // A service paused on this playlist gets the blinking time display back, as a
                    // Paused state broadcast would give it.
                    final boolean serviceStopped = (activity.audioService != null) &&
                        activity.isPlayingThisPlaylist() &&
                        (activity.audioService.getState() == PlaybackState.Paused);
                    if (serviceStopped) {
                        activity.startTimeBlink();
                    }
                }
            } else if ("com.mivorio.dev276233.app433380.Radio85034.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // With no saved playlist to load, a fresh expansion is requested; its outcome
                // comes back through the PLAYLIST_EXPANDED and ERROR branches below.
                activity.expandPlaylist();
            } else if ("com.mivorio.dev276233.app433380.Radio85034.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                final boolean serviceBusy =
                        activity.audioService != null &&
                                (activity.audioService.getPlaylist() == null ||
                                 activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
                RepeatMode repeatMode = activity.getRepeatMode();
                PlaylistMode playlistMode = activity.getPlaylistMode();
                final Playlist newPlaylist = Radio85034_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    activity.playlist = newPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);
                    activity.updateServicePlaylist(activity.playlist);
                    activity.refreshList(activity.getListView());
                    if (serviceBusy) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.notifyPlaylistChanged();
                    }
                }
                // The spinner is hidden even when the manager has no playlist, so a finished
                // expansion never leaves it running.
                activity.hideRefreshProgress();
            } else if ("com.mivorio.dev276233.app433380.Radio85034.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do once the playlist is saved.
            } else if ("com.mivorio.dev276233.app433380.Radio85034.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String statusString = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // valueOf throws on a status name that PlaylistStatus lacks; only
                    // ERROR_EXPANDING changes the screen, by stopping the refresh spinner.
                    final PlaylistStatus status = PlaylistStatus.valueOf(statusString);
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
