/*
 * Binds a Radio85032 screen to the audio cache service. On connect it takes the service from the
 * local binder, marks it bound and switches to the screen's own cache file; on disconnect it
 * clears both.
 */
package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection22
    implements ServiceConnection
{

    CacheServiceConnection22(Radio85032 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        radio.audioCacheService = (AudioCacheService)((LocalBinder)binder).getTarget();
        radio.serviceBound = true;
        radio.audioCacheService.switchCache("Radio85032_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        radio.serviceBound = false;
        radio.audioCacheService = null;
    }

    final Radio85032 radio;
}
