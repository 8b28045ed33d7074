/*
 * Stores the bound cache service on Radio85040, sets cacheBound and switches the service to this
 * screen's own cache file. Disconnection clears both the flag and the reference, so
 * audioCacheService may be null afterwards.
 */
package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection85040 implements ServiceConnection {
    final Radio85040 radio;

    CacheServiceConnection85040(Radio85040 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioCacheService = (AudioCacheService) ((LocalBinder) service).getTarget();
        radio.cacheBound = true;
        radio.audioCacheService.switchCache("Radio85040_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName name) {
        radio.cacheBound = false;
        radio.audioCacheService = null;
    }
}
