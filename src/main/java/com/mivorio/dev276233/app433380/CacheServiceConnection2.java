package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
	final Radio85022 radio;

	CacheServiceConnection2(Radio85022 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The ready flag is set before the cache file is switched. This screen's cache file is
		// separate from Radio85023's.
		this.radio.audioCacheService = ((AudioCacheService)((LocalBinder)binder).getTarget());
		this.radio.audioCacheReady = true;
    this.radio.audioCacheService.switchCache("Radio85022_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// On loss the ready flag drops and the service is dropped, so the page falls back to intents.
		this.radio.audioCacheReady = false;
		this.radio.audioCacheService = null;
	}
}
