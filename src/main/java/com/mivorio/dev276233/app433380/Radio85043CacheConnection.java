/*
 * Binds the cache service to the Radio85043 activity. On connect it stores the service, marks it
 * open and points it at this activity's cache file; on disconnect it clears both.
 */
package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio85043CacheConnection implements ServiceConnection {

  final Radio85043 radio;

  Radio85043CacheConnection(Radio85043 radio) {
    this.radio = radio;
  }

  public final void onServiceConnected(ComponentName className, IBinder binder) {
    LocalBinder localBinder = (LocalBinder) binder;
    radio.audioCacheService = (AudioCacheService) localBinder.getTarget();
    radio.audioServiceOpen = true;
    radio.audioCacheService.switchCache("Radio85043_cache.dat");
  }

  public final void onServiceDisconnected(ComponentName className) {
    radio.audioServiceOpen = false;
    radio.audioCacheService = null;
  }
}
