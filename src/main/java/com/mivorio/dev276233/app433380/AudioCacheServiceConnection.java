/*
 * Callbacks of the bind to the cache service: on connect they store the service on Radio85020,
 * mark it bound and switch it to that page's cache file; on disconnect they clear both fields.
 */
package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Obtains a reference to the cache service for Radio85020 and points it at the page's cache file.
 */
final class AudioCacheServiceConnection implements ServiceConnection {
    final Radio85020 radio;

    AudioCacheServiceConnection(Radio85020 parent) {
        this.radio = parent;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a LocalBinder whose target is an AudioCacheService, or the casts
        // throw.
        radio.audioCacheService = (AudioCacheService) ((LocalBinder) service).getTarget();
        radio.cacheServiceBound = true;
        // Switched only after the field and flag are set, with a file name fixed for this page.
        radio.audioCacheService.switchCache("Radio85020_cache.dat");
    }

    /**
     * The bound flag is cleared and the service dropped, so the page falls back to intents.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.cacheServiceBound = false;
        radio.audioCacheService = null;
    }
}
