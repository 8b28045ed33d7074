/*
 * Connects the Radio85023 activity to the audio cache service. On connect it stores the service,
 * raises audioReady and switches the service to this activity's cache file. On disconnect it
 * lowers the flag and drops the reference.
 */
package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheServiceConnection implements ServiceConnection {
	final Radio85023 radio;

	AltCacheServiceConnection(Radio85023 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		this.radio.audioCacheService = ((AudioCacheService)((LocalBinder)binder).getTarget());
		this.radio.audioReady = true;
    this.radio.audioCacheService.switchCache("Radio85023_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.radio.audioReady = false;
		this.radio.audioCacheService = null;
	}
}
