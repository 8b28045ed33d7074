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
        LocalBinder binder = (LocalBinder) service;
        radio.audioCacheService = (AudioCacheService) binder.getTarget();
        radio.cacheServiceBound = true;

        // Selects this screen's cache file straight after binding, before any other cache call
        // through this connection.
        radio.audioCacheService.switchCache("Radio85042_cache.dat");

        radio.isDebug();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.cacheServiceBound = false;
        // Drops the service reference along with the bound flag.
        radio.clearCacheService();
        radio.isDebug();
    }
}
