package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects the cache service and points it at this screen's own cache file.
 */
final class CacheServiceConnectionAlt2 implements ServiceConnection {
    final Radio90070 radio;

    CacheServiceConnectionAlt2(Radio90070 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getTarget();
        radio.serviceBound = true;
        // A file named for this screen keeps its entries apart from other screens' caches.
        radio.audioCacheService.switchCache("Radio90070_cache.dat");
        Radio90070.playlistFileName();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The flag is cleared before the loss is handled.
        radio.serviceBound = false;
        Radio90070.handleServiceLost(radio);
        Radio90070.playlistFileName();
    }
}
