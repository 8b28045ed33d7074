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
		radio.isPlayActive();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName className) {
		// The flag is cleared before handleCacheDisconnect runs.
		radio.serviceBound = false;
		radio.handleCacheDisconnect();
		radio.isPlayActive();
	}
	
	final Radio90064 radio;
}
