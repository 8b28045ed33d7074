package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection12 implements ServiceConnection
{
	CacheServiceConnection12(Radio90065 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		// Binds the cache to this screen's own file and marks the cache service connected.
		this.radio.audioCacheService = (AudioCacheService)((LocalBinder)binder).getTarget();
		this.radio.cacheServiceConnected = true;
		this.radio.audioCacheService.switchCache("Radio90065_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		this.radio.cacheServiceConnected = false;
		// On loss, the flag drops and the page falls back to intents.
		this.radio.audioCacheService = null;
	}

	final Radio90065 radio;
}
