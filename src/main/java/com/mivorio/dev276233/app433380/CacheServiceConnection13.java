/*
 * Connects Radio90069 to the audio cache service. On connect it stores the service, marks it bound
 * and switches it to this screen's own cache file; on disconnect it clears both fields.
 */
package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection13 implements ServiceConnection {
    final Radio90069 radio;

    CacheServiceConnection13(Radio90069 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast requires a LocalBinder whose target is an AudioCacheService; any other binder
        // throws ClassCastException.
        radio.audioCacheService = (AudioCacheService) ((LocalBinder) service).getTarget();
        radio.bound = true;
        radio.audioCacheService.switchCache("Radio90069_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.bound = false;
        radio.audioCacheService = null;
    }
}
