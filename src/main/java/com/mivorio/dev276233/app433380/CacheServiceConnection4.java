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
        this.radio.audioCacheServiceBound = true;
        // Selects this screen's own cache file; Radio85026 uses a different name.
        this.radio.audioCacheService.switchCache("Radio85025_cache.dat");
        Radio85025.getStartPosition();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Marks the cache service unbound before releasing cache state.
        this.radio.audioCacheServiceBound = false;
        Radio85025.releaseCacheState(this.radio);
        Radio85025.getStartPosition();
    }
}
