package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and points it at this owner's own cache file.
 */
final class CacheServiceConnection11 implements ServiceConnection {
	CacheServiceConnection11(final Radio90063 owner) {
		radio = owner;
	}
	
	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		final LocalBinder binder = (LocalBinder)service;
		radio.audioCacheService = (AudioCacheService)binder.getTarget();
		
		radio.serviceBound = true;
		// The file name is fixed per owner, keeping these entries apart from Radio90064's.
		radio.audioCacheService.switchCache("Radio90063_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(final ComponentName className) {
		// The bound flag is cleared and the service dropped, so the page falls back to intents.
		radio.serviceBound = false;
		radio.audioCacheService = null;
	}
	
	final Radio90063 radio;
}
