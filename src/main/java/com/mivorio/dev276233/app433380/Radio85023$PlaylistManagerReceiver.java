/*
 * Applies the playlist manager service's results to the radio activity. After a load or an
 * expansion, it installs the manager's current playlist with the saved repeat and playlist modes,
 * reconciles it with the audio service and refreshes the list. If the service was on the old
 * playlist or had none, the new one is also handed to the service. A failed load starts an
 * expansion, and both a finished expansion and an expansion error hide the refresh spinner. Saved
 * notices and other errors change nothing.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

public class Radio85023$PlaylistManagerReceiver extends BroadcastReceiver {

  final Radio85023 activity;

  public Radio85023$PlaylistManagerReceiver(Radio85023 audioActivity) {
    super();

    activity = audioActivity;
  }

  @Override
    public void onReceive(final Context context, final Intent intent) {
    final String action = intent.getAction();

    if ("com.mivorio.dev276233.app433380.Radio85023.PlaylistManager.broadcast.PLAYLIST_LOADED"
        .equals(action)) {
      // This is evaluated before the playlist is replaced, so it compares the service's playlist
      // with the old one. It is true when the service holds the same playlist or none, and only
      // then is the new playlist pushed to the service below.
      final boolean audioServicePlaying =
          activity.audioService != null
              && (activity.audioService.getPlaylist() == null || activity.audioService
                  .getPlaylist().isSamePlaylist(activity.playlist));

      // A freshly loaded playlist starts with the saved repeat mode and the current playlist mode.
      final RepeatMode repeatMode = activity.getRepeatMode();
      // Read before activity.playlist changes, because getPlaylistMode falls back to the current
      // playlist's mode when none is saved.
      final PlaylistMode playlistMode = activity.getPlaylistMode();
      final Playlist newPlaylist = Radio85023_PlaylistManager.getCurrentPlaylist();
      // A null current playlist leaves the activity's playlist, the list and the service
      // untouched.
      if (newPlaylist != null) {
        activity.playlist = newPlaylist;

        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlaylistMode(playlistMode);

        // syncServicePlaylist moves the new playlist's current index onto the service's track and
        // copies the service state into it before the list is redrawn.
        activity.syncServicePlaylist(activity.playlist);

        final ListView listView = activity.getListView();

        activity.updateList(listView);

        // Only the loaded path saves here; the expansion request carries a save-after-expanding
        // flag instead.
        activity.savePlaylist();

        if (audioServicePlaying) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.notifyPlaylistChanged();
        }

        activity.updateNowPlaying();

        // When the service is paused on this playlist, the progress timer is restarted, as the
        // audio receiver's Paused branch does.
        if (activity.audioService != null
            && activity.isPlayingThisPlaylist()
            && activity.audioService.getState() == PlaybackState.Paused) {
          if (activity.progressUpdater != null) {
            activity.progressUpdater.start();
          }
        }
      }
    } else if ("com.mivorio.dev276233.app433380.Radio85023.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
        .equals(action)) {
      // When nothing could be loaded, an expansion is requested; its spinner is hidden by the
      // PLAYLIST_EXPANDED branch or by ERROR_EXPANDING.
      activity.expandPlaylist();
    } else if ("com.mivorio.dev276233.app433380.Radio85023.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
        .equals(action)) {
     // Same steps as the loaded branch, except the playlist is not saved and the now-playing area
     // is not refreshed.
     final boolean audioServicePlaying =
          activity.audioService != null
              && (activity.audioService.getPlaylist() == null || activity.audioService
              .getPlaylist().isSamePlaylist(activity.playlist));

      final RepeatMode repeatMode = activity.getRepeatMode();
      final PlaylistMode playlistMode = activity.getPlaylistMode();
      final Playlist newPlaylist = Radio85023_PlaylistManager.getCurrentPlaylist();
      if (newPlaylist != null) {
        activity.playlist = newPlaylist;

        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlaylistMode(playlistMode);

        activity.syncServicePlaylist(activity.playlist);

        final ListView listView = activity.getListView();

        activity.updateList(listView);

        if (audioServicePlaying) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.notifyPlaylistChanged();
        }

      }

      // Runs even when the manager returned no playlist, so every finished expansion clears the
      // spinner.
      activity.hideRefreshProgress();
    } else if ("com.mivorio.dev276233.app433380.Radio85023.PlaylistManager.broadcast.PLAYLIST_SAVED"
        .equals(action)) {
    } else if ("com.mivorio.dev276233.app433380.Radio85023.PlaylistManager.broadcast.ERROR"
        .equals(action)) {
      final String playlistStatus =
          intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS");
      if (playlistStatus != null) {
        // The status must be a PlaylistStatus name; only ERROR_EXPANDING is acted on, by clearing
        // the spinner that expandPlaylist started.
        final PlaylistStatus pl = PlaylistStatus.valueOf(playlistStatus);
        switch (pl) {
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
