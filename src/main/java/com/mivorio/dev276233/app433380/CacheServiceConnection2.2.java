package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service for Radio85037 and switches it to that activity's own cache file.
 */
final class CacheServiceConnection2 implements ServiceConnection {
    final Radio85037 radio;
    
    CacheServiceConnection2(Radio85037 radio) {
        this.radio = radio;
    }
    
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
        LocalBinder binder = (LocalBinder)service;
        radio.cacheService = (AudioCacheService)binder.getTarget();
        
        // Set before switchCache. Disconnect clears it together with the cache state.
        radio.audioCacheReady = true;
        radio.cacheService.switchCache("Radio85037_cache.dat");
        Radio85037.getPlaybackMode();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
        radio.audioCacheReady = false;
        Radio85037.clearCacheState(radio);
        Radio85037.getPlaybackMode();
	}
}
