/*
 * BroadcastReceiver with a field for the radio activity. Its onReceive reads nothing from the
 * intent, so a delivered broadcast changes no state.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio85041$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio85041 radio;
     
     @Override
     public void onReceive(Context context, Intent intent) {
         // Cache broadcasts are currently ignored.
     }
}
