package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound audio service and reconciles playlists with it.
 */
final class AudioServiceConnection implements ServiceConnection {
  final Radio85024 radio;

  AudioServiceConnection(Radio85024 radio) {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder) {
    this.radio.audioService = (AudioService) ((LocalBinder) binder).getTarget();
    this.radio.serviceBound = true;

    Radio85024.refreshState();
    this.radio.refreshPlaybackUi();

    // A paused service that is playing from the playlist needs the paused UI shown explicitly
    // after the refresh.
    if ((this.radio.audioService != null) && (this.radio.isPlayingFromPlaylist()) && (this.radio.audioService.getState() == PlaybackState.Paused)) {
      Radio85024.showPausedState(this.radio);
    }

    if ((this.radio.playlist == null) || (this.radio.audioService == null)) {
      return;
    }

    // Hand our playlist to an empty service, or adopt the service's playlist when it matches ours.
    Playlist serviceList = this.radio.audioService.getPlaylist();
    // An empty service takes our playlist. A non-empty one is adopted only if it matches ours;
    // otherwise both are left as they are.
    if ((serviceList == null) || (serviceList.size() == 0)) {
      this.radio.audioService.setPlaylist(this.radio.playlist);
      this.radio.audioService.notifyPlaylistChanged();
      this.radio.audioService.setMode(Radio85024.getPlaybackMode());
    } else {
      if (this.radio.playlist.matches(serviceList)) {
        // After adoption, the activity and its adapter hold the service's Playlist instance.
        this.radio.playlist = serviceList;
        this.radio.audioService.notifyPlaylistChanged();
        this.radio.audioService.setMode(Radio85024.getPlaybackMode());
        Radio85024.getPlaybackMode();
        PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(serviceList);
        }
      }
    }

    Radio85024.getPlaybackMode();
    // Deferred sync and cache work run only here, once the service is available.
    if (this.radio.pendingSync) {
      Radio85024.applyPendingSync(this.radio);
      Radio85024.applyPendingCache(this.radio);
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    // Only the bound flag is cleared, and audioService keeps its last reference.
    this.radio.serviceBound = false;
  }
}
