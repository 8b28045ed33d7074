package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps audioCacheService and serviceConnected in step with the binding.
 */
final class Radio85027CacheConnection implements ServiceConnection {
	Radio85027CacheConnection(Radio85027 radio) {
		this.radio = radio;
	}

	private final Radio85027 radio;

	// Called when the connection with the service is established
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// Cast the IBinder and get the AudioCacheService instance
		this.radio.audioCacheService = (AudioCacheService)((LocalBinder)service).getTarget();
		this.radio.serviceConnected = true;
		this.radio.audioCacheService.switchCache("Radio85027_cache.dat");
	}

	// Called when the connection with the service disconnects unexpectedly
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Android calls this only when the service is lost, not on unbindService, so cleanup on
		// unbind has to happen elsewhere.
		this.radio.serviceConnected = false;
		this.radio.audioCacheService = null;
	}
}
