package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionTwo implements ServiceConnection {
    final Radio85026 radio;

    CacheServiceConnectionTwo(Radio85026 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.radio.audioCacheService = (AudioCacheService) ((LocalBinder) binder).getTarget();
        this.radio.serviceReady = true;
        // Selects this screen's own cache file; Radio85025 uses a different name.
        this.radio.audioCacheService.switchCache("Radio85026_cache.dat");
        Radio85026.getStartPosition();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Marks the cache service as not ready before releasing cache state.
        this.radio.serviceReady = false;
        Radio85026.releaseCacheState(this.radio);
        Radio85026.getStartPosition();
    }
}
