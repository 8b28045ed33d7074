/*
 * Stores the bound AudioCacheService on the Radio85038 activity when binding completes and clears
 * it on disconnect, with cacheServiceBound tracking which of the two states holds.
 */
package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio85038CacheServiceConnection implements ServiceConnection {
    final Radio85038 radio;
    
    Radio85038CacheServiceConnection(Radio85038 radio) {
        this.radio = radio;
    }
    
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
        LocalBinder binder = (LocalBinder)service;
        radio.audioCacheService = (AudioCacheService)binder.getTarget();
        
        radio.cacheServiceBound = true;
        // The service is pointed at this activity's own cache file as soon as it is bound, before
        // anything else uses it.
        radio.audioCacheService.switchCache("Radio85038_cache.dat");
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
        radio.cacheServiceBound = false;
        radio.audioCacheService = null;
	}
}
