/*
 * Service callbacks for a Radio90068 screen's AudioCacheService. On connect it stores the service
 * taken from the LocalBinder, raises pendingFlag and switches the service to the screen's cache
 * file; loss of the service clears the flag and the reference.
 */
package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the cache service and points it at this screen's own cache file.
 */
final class PlaylistConnection implements ServiceConnection {
    final Radio90068 radio;
    
    PlaylistConnection(Radio90068 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioCacheService = (AudioCacheService)((LocalBinder) service).getTarget();
        radio.pendingFlag = true;
        radio.audioCacheService.switchCache("Radio90068_cache.dat");
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // pendingFlag is raised on connect and dropped on loss, together with the service
        // reference.
        radio.pendingFlag = false;
        radio.audioCacheService = null;
    }
}
