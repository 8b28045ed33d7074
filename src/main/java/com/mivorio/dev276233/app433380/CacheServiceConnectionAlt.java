package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection {
	final Radio85029            radio;

	CacheServiceConnectionAlt(Radio85029 parent) {
		radio = parent;
	}

	/**
	 * When the cache service is connected, it switches to this radio's cache and the cache state
	 * is checked.
	 */
	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		radio.audioCacheService = (AudioCacheService)((LocalBinder)service).getService();
		radio.serviceReady = true;
		// The cache file is switched before checkCacheState runs, so the check sees this
		// activity's cache.
		radio.audioCacheService.switchCache("Radio85029_cache.dat");
		Radio85029.checkCacheState();
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// This is called when the connection with the service has been unexpectedly disconnected -- 
		// that is, its process crashed.
		radio.serviceReady = false;
		// serviceReady is cleared first. audioCacheService is not set to null here before
		// unbinding and the check.
		radio.unbindCacheService();
		Radio85029.checkCacheState();
	}
}
