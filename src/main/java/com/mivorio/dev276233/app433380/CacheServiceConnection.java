package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Obtains a reference to the cache service and points it at this screen's cache file.
 */
final class CacheServiceConnection implements ServiceConnection {
    final Radio85021 radio;

    CacheServiceConnection(Radio85021 parent) {
        this.radio = parent;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a LocalBinder whose target is an AudioCacheService, or the casts
        // throw.
        radio.audioCacheService = (AudioCacheService) ((LocalBinder) service).getTarget();
        radio.cacheServiceBound = true;

        // This screen's cache file is set right after connecting, before anything else uses the
        // service from here.
        radio.audioCacheService.switchCache("Radio85021_cache.dat");
    }

    /**
     * cacheServiceBound is cleared and the service dropped, so the screen falls back to intents.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.cacheServiceBound = false;

        radio.audioCacheService = null;
    }
}
