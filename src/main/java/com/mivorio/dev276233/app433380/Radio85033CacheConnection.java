/*
 * Holds Radio85033's connection to the AudioCacheService. Connecting stores the service from the
 * LocalBinder, sets bindingPending true and switches the cache file. Disconnecting sets the flag
 * false and drops the reference, so the flag is true exactly while the service reference is held.
 */
package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio85033 to the cache service and switches it to this page's cache file. Written on the
 * model of its pair partner Radio85032's cache connection.
 */
final class Radio85033CacheConnection implements ServiceConnection {

    Radio85033CacheConnection(Radio85033 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast needs a LocalBinder whose target is an AudioCacheService, or it throws
        // ClassCastException.
        radio.audioCacheService = (AudioCacheService) ((LocalBinder) service).getTarget();
        radio.bindingPending = true;
        // This page keeps its entries in its own cache file, apart from the other pages.
        radio.audioCacheService.switchCache("Radio85033_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The flag and the reference are cleared together, so code checking either one sees the
        // same state.
        radio.bindingPending = false;
        radio.audioCacheService = null;
    }

    final Radio85033 radio;
}
