/*
 * Connects the screen to the cache service. On connect it stores the service, sets ready and
 * switches the service to this screen's cache file. On disconnect it clears ready and drops the
 * reference, so code that checks audioCacheService for null skips cache work.
 */
package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection85036 implements ServiceConnection {

        final Radio85036 radio;
        
        CacheServiceConnection85036(Radio85036 radio) {
            this.radio = radio;
        }

        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            radio.audioCacheService = (AudioCacheService) ((LocalBinder) service).getTarget();
            radio.ready = true;

            // The switch happens right after binding, so later lookups go to this screen's own
            // cache file.
            radio.audioCacheService.switchCache("Radio85036_cache.dat");

        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            radio.ready = false;

            radio.audioCacheService = null;

        }
    }
