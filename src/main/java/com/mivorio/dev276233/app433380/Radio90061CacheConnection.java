package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and points it at this screen's own cache file.
 */
final class Radio90061CacheConnection implements ServiceConnection {
	private final Radio90061 radio;
	
	Radio90061CacheConnection(Radio90061 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		radio.audioCacheService = (AudioCacheService) ((LocalBinder) service).getTarget();
		radio.cacheBound = true;
		radio.audioCacheService.switchCache("Radio90061_cache.dat"); //$NON-NLS-1$
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// The bound flag is cleared and the service dropped, so the page falls back to intents.
		radio.cacheBound = false;
		radio.audioCacheService = null;
	}
}
