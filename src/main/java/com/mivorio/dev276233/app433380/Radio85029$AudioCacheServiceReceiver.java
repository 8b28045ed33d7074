package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	/**
	 * Used to receive messages from the Audio Cache service.
	 */
	public class Radio85029$AudioCacheServiceReceiver extends BroadcastReceiver
	{
		/**
		 * This screen makes no change for cache broadcasts. onReceive returns without reading the
		 * intent or this field.
		 */
		Radio85029 radio;
		
        /**
         * Called when an intent is received from the Audio Cache service.
         * 
         * @param context The Context in which the receiver is running.
         * @param intent The Intent being received.
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
        	// messages from the cache service are ignored by this screen
        }
    }
