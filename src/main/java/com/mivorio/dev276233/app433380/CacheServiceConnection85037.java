/*
 * Keeps Radio85037's cacheService and audioCacheReady fields in step with the binding: both are
 * set on connect, before the cache file is chosen, and both are cleared on disconnect.
 */
package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service for Radio85037 and switches it to that activity's own cache file.
 */
final class CacheServiceConnection85037 implements ServiceConnection {
    final Radio85037 radio;
    
    CacheServiceConnection85037(Radio85037 radio) {
        this.radio = radio;
    }
    
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast holds only for binders created as LocalBinder; any other binder type throws
        // ClassCastException here.
        LocalBinder binder = (LocalBinder)service;
        radio.cacheService = (AudioCacheService)binder.getTarget();
        
        // Set before switchCache. Disconnect clears it together with the cache state.
        radio.audioCacheReady = true;
        radio.cacheService.switchCache("Radio85037_cache.dat");
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
        radio.audioCacheReady = false;
        radio.cacheService = null;
	}
}
