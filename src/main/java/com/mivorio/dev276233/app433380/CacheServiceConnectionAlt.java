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
		radio.audioCacheService = (AudioCacheService)((LocalBinder)service).getTarget();
		radio.pendingStart = true;
		radio.audioCacheService.switchCache("Radio85029_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// This is called when the connection with the service has been unexpectedly disconnected -- 
		// that is, its process crashed.
		radio.pendingStart = false;
		radio.audioCacheService = null;
	}
}
