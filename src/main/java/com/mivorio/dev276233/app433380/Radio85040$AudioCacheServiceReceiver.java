/*
 * Declares a broadcast receiver that keeps a radio field but never reads it; onReceive takes no
 * action for any broadcast, whatever its action or extras.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Radio85040 registers no instance of this receiver, and onReceive does nothing.
 */
public class Radio85040$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio85040 radio;
     
     @Override
     public void onReceive(Context context, Intent intent) {
         // Cache broadcasts are currently ignored.
     }
}
