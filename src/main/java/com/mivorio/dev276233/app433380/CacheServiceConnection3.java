package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps the bound cache service and points it at this screen's own cache file.
 */
final class CacheServiceConnection3 implements ServiceConnection {
  final Radio85024 radio;

  CacheServiceConnection3(Radio85024 radio) {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    this.radio.cacheService = (AudioCacheService) ((LocalBinder) service).getTarget();
    this.radio.bindPending = true;
    // The file is switched right after binding, so this screen's entries are kept in
    // "Radio85024_cache.dat".
    this.radio.cacheService.switchCache("Radio85024_cache.dat");
    Radio85024.getPlaybackMode();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    this.radio.bindPending = false;
    // Disconnecting also clears the cache state held by the activity.
    Radio85024.clearCacheState(this.radio);
    Radio85024.getPlaybackMode();
  }
}
