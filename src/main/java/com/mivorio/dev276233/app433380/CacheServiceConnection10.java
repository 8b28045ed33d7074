package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection10
    implements ServiceConnection
{

    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        // cacheServiceBound is set before the switch, so it stays true even if switchCache throws.
        radio.audioCacheService = (AudioCacheService)((LocalBinder)binder).getTarget();
        radio.cacheServiceBound = true;
        radio.audioCacheService.switchCache("Radio90060_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Disconnect clears cacheServiceBound and drops the audioCacheService reference.
        radio.cacheServiceBound = false;
        radio.audioCacheService = null;
    }

    CacheServiceConnection10(Radio90060 radio90060)
    {
        radio = radio90060;
    }

    final Radio90060 radio;
}
