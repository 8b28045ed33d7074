/*
 * Connects Radio85025 to the audio cache service: on connect it takes the service from the local
 * binder, sets audioServiceBound and switches the service to this screen's own cache file; on
 * disconnect both fields are reset.
 */
package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {
    final Radio85025 radio;

    CacheServiceConnection4(Radio85025 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.radio.audioCacheService = (AudioCacheService) ((LocalBinder) service).getTarget();
        this.radio.audioServiceBound = true;
        // This goes through the field just assigned, so it must follow the assignment.
        this.radio.audioCacheService.switchCache("Radio85025_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Marks the cache service unbound and drops it, so the screen falls back to intents.
        this.radio.audioServiceBound = false;
        this.radio.audioCacheService = null;
    }
}
