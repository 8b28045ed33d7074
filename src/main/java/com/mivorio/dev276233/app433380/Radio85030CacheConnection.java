/*
 * Connects Radio85030 to the AudioCacheService. On connect it stores the service taken from the
 * LocalBinder and points it at this page's cache file, and on disconnect it forgets the service.
 */
package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio85030CacheConnection implements ServiceConnection {
	final Radio85030 radio;

	Radio85030CacheConnection(Radio85030 parent) {
		radio = parent;
	}

	/**
	 * Each page uses its own cache file; switching right after binding points the service at this
	 * page's entries.
	 */
	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// The cast needs a LocalBinder whose target is an AudioCacheService, so only a service in
		// this process fits.
		radio.audioCacheService = (AudioCacheService)((LocalBinder)service).getTarget();
		// The switch runs on every connect, so a rebind points the service at this file again.
		radio.audioCacheService.switchCache("Radio85030_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// Drops the service reference, so the page falls back to intents.
		radio.audioCacheService = null;
	}
}
