package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the player to the playback service and reconciles the two playlists once the binder
 * arrives.
 */
final class Radio90059PlaybackConnection implements ServiceConnection {

  final Radio90059 radio;

  Radio90059PlaybackConnection(Radio90059 radio) {
    this.radio = radio;
  }

  public final void onServiceConnected(ComponentName className, IBinder binder) {
    // The cast assumes an in-process service that hands back a LocalBinder.
    LocalBinder localBinder = (LocalBinder) binder;
    radio.audioService = (AudioService) localBinder.getTarget();
    radio.serviceBound = true;
    Radio90059.syncPlaybackState();
    radio.refreshPlaybackUi();
    if (radio.audioService != null && radio.isPlayingThisPlaylist()) {
      PlaybackState playbackState = radio.audioService.getPlaybackState();
      // The saved position is restored only when this playlist is the one playing and the service
      // is paused.
      if (playbackState == PlaybackState.Paused) {
        Radio90059.restorePlaybackPosition(radio);
      }
    }
    if (radio.playlist != null && radio.audioService != null) {
      Playlist servicePlaylist = radio.audioService.getPlaylist();
      // An absent or empty service playlist is replaced by ours. One with the same items is
      // adopted, so both sides share one instance. A different non-empty one is left alone.
      if (servicePlaylist == null || servicePlaylist.getCount() == 0) {
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.reloadPlaylist();
        radio.audioService.setStateKey(Radio90059.getStateKey());
      } else if (radio.playlist.hasSameItems(servicePlaylist)) {
        radio.playlist = servicePlaylist;
        radio.audioService.reloadPlaylist();
        radio.audioService.setStateKey(Radio90059.getStateKey());
        Radio90059.getStateKey();
        PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(servicePlaylist);
        }
      }
      Radio90059.getStateKey();
      if (radio.needsReload) {
        Radio90059.refreshPlaylistState(radio);
        Radio90059.applySelectionRestore(radio);
      }
    }
  }

  public final void onServiceDisconnected(ComponentName className) {
    radio.serviceBound = false;
  }
}
