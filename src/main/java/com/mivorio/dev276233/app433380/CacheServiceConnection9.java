/*
 * Gives Radio85042 the bound cache service and points it at the page's own cache file on connect;
 * the reference is dropped on disconnect.
 */
package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection9 implements ServiceConnection {

    final Radio85042 radio;

    CacheServiceConnection9(Radio85042 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Assumes the service hands back a LocalBinder; any other binder throws
        // ClassCastException.
        LocalBinder binder = (LocalBinder) service;
        radio.audioCacheService = (AudioCacheService) binder.getTarget();

        // Switching right after binding makes later cache calls from the page use this file.
        radio.audioCacheService.switchCache("Radio85042_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Drops the service reference, so the page falls back to intents.
        radio.audioCacheService = null;
    }
}
