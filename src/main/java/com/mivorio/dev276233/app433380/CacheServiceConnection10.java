package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection10
    implements ServiceConnection
{

    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        // dataReady is set before the switch, so it stays true even if switchCache throws.
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getTarget();
        radio.dataReady = true;
        radio.audioCacheService.switchCache("Radio90060_cache.dat");
        Radio90060 radio90060 = radio;
        Radio90060.access$4400();
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Disconnect clears dataReady but keeps the audioCacheService reference.
        radio.dataReady = false;
        Radio90060.access$7100(radio);
        Radio90060 radio90060 = radio;
        Radio90060.access$4400();
    }

    CacheServiceConnection10(Radio90060 radio90060)
    {
        radio = radio90060;
    }

    final Radio90060 radio;
}
