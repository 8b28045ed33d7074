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
		// Binds the cache to this screen's own file and allows autoplay once the service is there.
		this.radio.cacheService = (AudioCacheService)((LocalBinder)binder).getTarget();
		this.radio.autoplayPending = true;
		this.radio.cacheService.switchCache("Radio90065_cache.dat");
		Radio90065.getPlaylistMode();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		this.radio.autoplayPending = false;
		// On loss, autoplay is withheld and clearAudioService is called.
		Radio90065.clearAudioService(this.radio);
		Radio90065.getPlaylistMode();
	}

	final Radio90065 radio;
}
