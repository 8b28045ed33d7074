/*
 * Service connection that stores the bound cache service and a connected flag on the screen. Other
 * code reads these to decide whether the service can be used.
 */
package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects the cache service and points it at this screen's own cache file.
 */
final class Radio90070CacheServiceConnection implements ServiceConnection {
    final Radio90070 radio;

    Radio90070CacheServiceConnection(Radio90070 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a LocalBinder whose target is an AudioCacheService, or the casts
        // throw.
        radio.audioCacheService = (AudioCacheService) ((LocalBinder) service).getTarget();
        radio.cacheServiceConnected = true;
        // A file named for this screen keeps its entries apart from other screens' caches.
        radio.audioCacheService.switchCache("Radio90070_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The flag is cleared before the loss is handled.
        radio.cacheServiceConnected = false;
        radio.audioCacheService = null;
    }
}
