/*
 * Stores the bound cache service on Radio85041, sets serviceStarted and points the service at this
 * screen's own cache file. Losing the connection resets the flag and nulls the reference, so later
 * callers must check audioCacheService for null.
 */
package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection85041 implements ServiceConnection {
    final Radio85041 radio;

    CacheServiceConnection85041(Radio85041 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioCacheService = (AudioCacheService) ((LocalBinder) service).getTarget();
        radio.serviceStarted = true;
        radio.audioCacheService.switchCache("Radio85041_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceStarted = false;
        radio.audioCacheService = null;
    }
}
