/*
 * Handles the playback service binding for Radio85043. It stores the service, refreshes the
 * playback UI and restarts the paused blink when needed. It then reconciles the activity's
 * playlist with the service's before any pending restore plays the first track.
 */
package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio85043PlaybackConnection implements ServiceConnection {

  final Radio85043 radio;

  Radio85043PlaybackConnection(Radio85043 radio) {
    this.radio = radio;
  }

  public final void onServiceConnected(ComponentName className, IBinder binder) {
    LocalBinder localBinder = (LocalBinder) binder;
    radio.audioService = (AudioService) localBinder.getTarget();
    radio.serviceBound = true;
    radio.updatePlaybackUi();
    if (radio.audioService != null && radio.isPlayingFromPlaylist()) {
      PlaybackState playbackState = radio.audioService.getState();
      // The paused state (a blinking elapsed time) is shown only when this playlist is the one
      // playing and the service is paused.
      if (playbackState == PlaybackState.Paused) {
        radio.positionTicker.start();
      }
    }
    // If the service playlist is absent or empty, the activity's playlist is handed over. If both
    // are the same playlist, the activity and adapter adopt the service's instance. Otherwise
    // nothing changes.
    if (radio.playlist != null && radio.audioService != null) {
      Playlist servicePlaylist = radio.audioService.getPlaylist();
      if (servicePlaylist == null || servicePlaylist.size() == 0) {
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.notifyPlaylistChanged();
      } else if (radio.playlist.isSamePlaylist(servicePlaylist)) {
        radio.playlist = servicePlaylist;
        radio.audioService.notifyPlaylistChanged();
        PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(servicePlaylist);
        }
      }
      // The restore runs only inside this block, so without a playlist the flag stays set.
      if (radio.selectionRestorePending) {
        radio.playTrack(0);
        radio.selectionRestorePending = false;
      }
    }
  }

  public final void onServiceDisconnected(ComponentName className) {
    // Only the flag is cleared; audioService keeps its reference.
    radio.serviceBound = false;
  }
}
