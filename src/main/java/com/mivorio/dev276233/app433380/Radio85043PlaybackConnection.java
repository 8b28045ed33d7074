package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the player to the playback service and reconciles the two playlists once the binder
 * arrives.
 */
final class Radio85043PlaybackConnection implements ServiceConnection {

  final Radio85043 radio;

  Radio85043PlaybackConnection(Radio85043 radio) {
    this.radio = radio;
  }

  public final void onServiceConnected(ComponentName className, IBinder binder) {
    // The cast assumes an in-process service that hands back a LocalBinder.
    LocalBinder localBinder = (LocalBinder) binder;
    radio.audioService = (AudioService) localBinder.getTarget();
    radio.serviceBound = true;
    Radio85043.syncPlaybackState();
    radio.updatePlaybackUi();
    if (radio.audioService != null && radio.isPlayingFromPlaylist()) {
      PlaybackState playbackState = radio.audioService.getPlaybackState();
      // The saved position is restored only when this playlist is the one playing and the service
      // is paused.
      if (playbackState == PlaybackState.Paused) {
        Radio85043.restorePlaybackPosition(radio);
      }
    }
    if (radio.playlist != null && radio.audioService != null) {
      Playlist servicePlaylist = radio.audioService.getPlaylist();
      // An absent or empty service playlist is replaced by ours. One with the same items is
      // adopted, so both sides share one instance. A different non-empty one is left alone.
      if (servicePlaylist == null || servicePlaylist.getCount() == 0) {
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.reloadPlaylist();
        radio.audioService.setStateKey(Radio85043.getStateKey());
      } else if (radio.playlist.hasSameItems(servicePlaylist)) {
        radio.playlist = servicePlaylist;
        radio.audioService.reloadPlaylist();
        radio.audioService.setStateKey(Radio85043.getStateKey());
        Radio85043.getStateKey();
        PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(servicePlaylist);
        }
      }
      Radio85043.getStateKey();
      if (radio.selectionRestorePending) {
        Radio85043.refreshPlaylistState(radio);
        Radio85043.applySelectionRestore(radio);
      }
    }
  }

  public final void onServiceDisconnected(ComponentName className) {
    radio.serviceBound = false;
  }
}
