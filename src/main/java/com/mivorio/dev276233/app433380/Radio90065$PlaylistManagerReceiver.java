/*
 * Installs playlists produced by Radio90065_PlaylistManager in the activity. A LOADED or EXPANDED
 * broadcast takes the manager's static current playlist, gives it the saved repeat mode and
 * playlist mode, makes it the activity's playlist, and runs it through applyPlaylist and
 * refreshList. It is then handed to the audio service when the service had no playlist or the same
 * one as the activity. A failed load falls back to expandPlaylist, and an expansion error only
 * hides the progress indicator.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90065$PlaylistManagerReceiver extends BroadcastReceiver {
	    final Radio90065 activity;

	    public Radio90065$PlaylistManagerReceiver(Radio90065 radio90065) {
		    activity = radio90065;
	    }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev276233.app433380.Radio90065.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
	            // Computed before activity.playlist is replaced, so it compares the service's
	            // playlist with the old local one; it is true only when the service exists, which
	            // is why the later block calls the service without its own null check.
	            boolean replaceCurrentPlaylist =
			            activity.audioService != null &&
					            (activity.audioService.getPlaylist() == null ||
					            activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

	            // A loaded playlist gets the saved repeat mode and the current playlist mode.
	            RepeatMode repeatMode = activity.getRepeatMode();
                // Read before the assignment below: with no saved mode, currentPlaylistMode falls
                // back to the old activity.playlist.
                PlaylistMode mode = activity.currentPlaylistMode();

                final Playlist newPlaylist = Radio90065_PlaylistManager
		                .getCurrentPlaylist();
                // A null manager playlist leaves the activity unchanged: no save, service update
                // or UI refresh happens.
                if (newPlaylist != null) {
	                activity.playlist = newPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(mode);

                    // Change the service's playlist if it is the same as
                    // the current playlist.
	                activity.applyPlaylist(activity.playlist);

	                // Set the adapter to restore the last view if necessary
	                activity.refreshList(activity.getListView());

			        // Only this branch writes the playlist back through the manager; an expansion
			        // is started with SAVE_AFTER_EXPANDING already set.
			        activity.savePlaylist();

                    if (replaceCurrentPlaylist) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.notifyPlaylistChanged();
                    }

                    // Update play button visibility
	                activity.refreshPlayerUi();

                    // Set the timer state if paused
                    if (activity.audioService != null && activity.isPlayingCurrent()) {
	                    // A paused service needs the ticker stopped here, because refreshPlayerUi
	                    // above does not touch it.
	                    if (activity.audioService.getState() == PlaybackState.Paused) {
		                    if (activity.progressTicker != null) {
			                    activity.progressTicker.stop();
		                    }
	                    }
                    }
                }
            } else if ("com.mivorio.dev276233.app433380.Radio90065.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // Fall back to expanded playlist
                activity.expandPlaylist();
            } else if ("com.mivorio.dev276233.app433380.Radio90065.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // Same check as for PLAYLIST_LOADED, again taken before the local playlist is
                // replaced.
                boolean replaceCurrentPlaylist =
		                activity.audioService != null &&
				                (activity.audioService.getPlaylist() == null ||
				                activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

	            RepeatMode repeatMode = activity.getRepeatMode();
                PlaylistMode mode = activity.currentPlaylistMode();

                final Playlist newPlaylist = Radio90065_PlaylistManager
		                .getCurrentPlaylist();
                // When the manager has no playlist, only the progress indicator below is hidden;
                // unlike the LOADED branch, no save or player UI refresh follows either way.
                if (newPlaylist != null) {
	                activity.playlist = newPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(mode);

                    // Change the service's playlist if it is the same as
                    // the current (old) playlist.
	                activity.applyPlaylist(activity.playlist);

	                // Set the adapter to restore the last view if necessary
	                activity.refreshList(activity.getListView());

                    if (replaceCurrentPlaylist) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.notifyPlaylistChanged();
                    }
                }
                // Ensure the progress indicator is hidden
	            activity.hideProgressIndicator();
            } else if ("com.mivorio.dev276233.app433380.Radio90065.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
                // Nothing to do once the file is saved
            } else if ("com.mivorio.dev276233.app433380.Radio90065.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                // STATUS is optional; PlaylistStatus.valueOf throws IllegalArgumentException for a
                // name that is none of its constants.
                String statusString
                        = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    PlaylistStatus status =
                            PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        // Only an expansion error ends the progress indicator; other statuses
                        // leave it showing.
                        case ERROR_EXPANDING:
	                        activity.hideProgressIndicator();
                            break;
                        default:
	                        break;
                    }
                }
            }
        }
    }
