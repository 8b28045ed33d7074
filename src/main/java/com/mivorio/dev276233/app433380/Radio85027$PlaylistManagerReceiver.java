/*
 * Reacts to Radio85027_PlaylistManager broadcasts about loading, expanding and saving the
 * activity's playlist. LOADED and EXPANDED both take the finished list from the manager's static
 * slot, reapply the saved repeat and playlist modes, pass the list to the player service and
 * redraw the rows. LOADED alone also saves the list and refreshes the now-playing display, and
 * EXPANDED alone hides the refresh spinner. NOT_LOADED calls expandPlaylist, and an ERROR whose
 * status is ERROR_EXPANDING hides the spinner.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio85027$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio85027 activity;

    public Radio85027$PlaylistManagerReceiver(Radio85027 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev276233.app433380.Radio85027.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Computed before the playlist field is replaced, so it compares the service's list
            // with the old one; a service with no playlist also counts as playing it.
            boolean playing = (activity.audioService != null) &&
                              ((activity.audioService.getPlaylist() == null) ||
                               activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            {
                final Radio85027 activity = this.activity;
                // Repeat takes the saved repeat mode, while the playlist mode is kept.
                final RepeatMode repeatMode = activity.getRepeatMode();
                // getPlaylistMode prefers the saved preference and falls back to the mode of the
                // list that is about to be replaced.
                final PlaylistMode playlistMode = activity.getPlaylistMode();

                // A null result means the manager had nothing to hand over; the modes and the
                // shown list then stay as they were.
                Playlist newPlaylist = Radio85027_PlaylistManager.getPlaylist();
                if (newPlaylist != null)
                {
                    activity.playlist = newPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);

                    // syncPlaylistToPlayer keeps the service's current track and state when its
                    // list matches the new one, then gives the new list to the service.
                    activity.syncPlaylistToPlayer(newPlaylist);

                    activity.refreshList(activity.getListView());
                    // Writes the freshly loaded list back through the manager's SAVE action.
                    activity.savePlaylist();

                    // Repeats the handover only when the service was on the old list or had none,
                    // so a service playing an unrelated list keeps it.
                    if (playing)
                    {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.notifyPlaylistChanged();
                    }

                    activity.updateNowPlaying();

                    // A reload while paused restarts positionTimer, giving the same paused display
                    // that a Paused state broadcast would.
                    if ((activity.audioService != null) &&
                        activity.isServicePlayingPlaylist())
                    {
                        if ((activity.audioService.getState() ==
                                    PlaybackState.Paused) &&
                                (activity.positionTimer != null))
                        {
                            activity.positionTimer.start();
                        }
                    }
                }
            }
        }
        else if ("com.mivorio.dev276233.app433380.Radio85027.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            final Radio85027 activity = this.activity;
            // expand and save the playlist
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev276233.app433380.Radio85027.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            boolean playing = (activity.audioService != null) &&
                              ((activity.audioService.getPlaylist() == null) ||
                               activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            {
                final Radio85027 activity = this.activity;
                final RepeatMode repeatMode = activity.getRepeatMode();
                final PlaylistMode playlistMode = activity.getPlaylistMode();

                Playlist newPlaylist = Radio85027_PlaylistManager.getPlaylist();
                if (newPlaylist != null)
                {
                    activity.playlist = newPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);

                    activity.syncPlaylistToPlayer(newPlaylist);

                    activity.refreshList(activity.getListView());

                    if (playing)
                    {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.notifyPlaylistChanged();
                    }
                }
                // Outside the null check, so the spinner started by expandPlaylist stops even when
                // no list comes back.
                activity.hideRefreshProgress();
            }
        }
        else if ("com.mivorio.dev276233.app433380.Radio85027.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
        }
        else if ("com.mivorio.dev276233.app433380.Radio85027.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusValue = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS");
            if (statusValue != null)
            {
                // valueOf throws on an unknown status name; statuses other than ERROR_EXPANDING
                // are ignored.
                PlaylistStatus status = PlaylistStatus.valueOf(statusValue);
                switch (status)
                {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                }
            }
        }
    }
}
