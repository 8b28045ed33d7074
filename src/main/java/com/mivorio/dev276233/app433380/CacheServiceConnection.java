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
        radio.serviceReady = true;

        // This screen's cache file is set right after connecting, before anything else uses the
        // service from here.
        radio.audioCacheService.switchCache("Radio85021_cache.dat");

        Radio85021.getPlaybackMode();
    }

    /**
     * serviceReady is cleared before the screen is told, so its handler sees the service as
     * unavailable.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.serviceReady = false;

        radio.onCacheServiceDisconnected();
        Radio85021.getPlaybackMode();
    }
}
