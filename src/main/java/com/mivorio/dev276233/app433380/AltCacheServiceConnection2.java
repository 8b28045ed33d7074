/*
 * Receives the bound cache service through a LocalBinder and stores it on the Radio85035 screen
 * with the active flag. It then points the service at this screen's cache file; on disconnection
 * it clears both the flag and the reference.
 */
package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheServiceConnection2 implements ServiceConnection {

    //region Constructors

    AltCacheServiceConnection2(Radio85035 radio) {
        this.radio = radio;

    }

    //endregion

    //region ServiceConnection

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // This cast assumes the cache service hands back a LocalBinder; any other binder type
        // would throw ClassCastException here.
        LocalBinder binder = (LocalBinder) iBinder;
        radio.cacheService = (AudioCacheService) binder.getTarget();
        radio.active = true;

        // This must come after cacheService is assigned, because the call goes through that field.
        radio.cacheService.switchCache("Radio85035_cache.dat");

    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        radio.active = false;
        radio.cacheService = null;
    }

    //endregion

    //region Properties

    final Radio85035 radio;

    //endregion

}
