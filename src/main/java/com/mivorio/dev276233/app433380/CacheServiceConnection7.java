/*
 * Stores the bound cache service on the Radio85034 screen, sets reloadRequired and selects this
 * screen's cache file. On disconnection it clears the flag and the reference.
 */
package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {

    //region Constructors

    CacheServiceConnection7(Radio85034 radio) {
        this.radio = radio;

    }

    //endregion

    //region ServiceConnection

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // This assumes a LocalBinder from the cache service; any other binder type would throw
        // ClassCastException.
        LocalBinder binder = (LocalBinder) iBinder;
        radio.audioCacheService = (AudioCacheService) binder.getTarget();
        radio.reloadRequired = true;

        // This must follow the assignment above, because the call goes through audioCacheService.
        radio.audioCacheService.switchCache("Radio85034_cache.dat");

    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        radio.reloadRequired = false;
        radio.audioCacheService = null;
    }

    //endregion

    //region Properties

    final Radio85034 radio;

    //endregion

}
