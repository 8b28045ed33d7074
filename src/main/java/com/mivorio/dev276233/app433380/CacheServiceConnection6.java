/*
 * Links a Radio85031 screen to the audio cache service. On connect it takes the service from the
 * local binder, sets the screen's stopping flag and switches to the Radio85031 cache file; on
 * disconnect it resets both.
 */
package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6
    implements ServiceConnection
{

    CacheServiceConnection6(Radio85031 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        radio.cacheService = (AudioCacheService)((LocalBinder)binder).getTarget();
        radio.stopping = true;
        radio.cacheService.switchCache("Radio85031_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        radio.stopping = false;
        radio.cacheService = null;
    }

    final Radio85031 radio;
}
