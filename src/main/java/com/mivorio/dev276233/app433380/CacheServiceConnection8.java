/*
 * Publishes the bound audio cache service into the radio's shared field on connect and points it
 * at this screen's cache file. Clears the field again on disconnect.
 */
package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
     * Service connection for binding to the AudioCacheService.
     *
     * <p>Switches the service to this screen's cache file once connected.
     */
    final class CacheServiceConnection8 implements ServiceConnection {

        final Radio85039 radio;

        CacheServiceConnection8(Radio85039 radio) {
            this.radio = radio;
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // The binder must be a LocalBinder whose target is an AudioCacheService, or the casts
            // throw.
            radio.audioCacheService = (AudioCacheService) ((LocalBinder) service).getTarget();
            radio.pendingRebind = true;
            radio.audioCacheService.switchCache("Radio85039_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // With the field null, code that checks audioCacheService, such as the cache refresh
            // pass, skips its work.
            radio.pendingRebind = false;
            radio.audioCacheService = null;
        }

    }
