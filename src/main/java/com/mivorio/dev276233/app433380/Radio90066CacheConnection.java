/*
 * Links the activity to the audio cache service. On connect, it unwraps the service from the
 * LocalBinder, marks it ready and selects this activity's cache file. On disconnect, it clears the
 * ready flag and the service field.
 */
package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio90066CacheConnection implements ServiceConnection {
    final Radio90066 radio;
    
    Radio90066CacheConnection(Radio90066 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast requires the binder to be a LocalBinder whose target is an AudioCacheService;
        // any other binder throws ClassCastException.
        radio.audioCacheService = (AudioCacheService)((LocalBinder) service).getTarget();
        radio.serviceReady = true;
        radio.audioCacheService.switchCache("Radio90066_cache.dat");
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceReady = false;
        radio.audioCacheService = null;
    }
}
