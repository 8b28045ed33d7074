package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and points it at this owner's own cache file.
 */
final class AltCacheServiceConnection3 implements ServiceConnection {
	AltCacheServiceConnection3(final Radio90064 owner) {
		radio = owner;
	}
	
	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		final LocalBinder binder = (LocalBinder)service;
		radio.audioCacheService = (AudioCacheService)binder.getTarget();
		
		radio.serviceBound = true;
		// The file name is fixed per owner, keeping these entries apart from Radio90063's.
		radio.audioCacheService.switchCache("Radio90064_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(final ComponentName className) {
		// The bound flag is cleared and the service dropped, so the page falls back to intents.
		radio.serviceBound = false;
		radio.audioCacheService = null;
	}
	
	final Radio90064 radio;
}
