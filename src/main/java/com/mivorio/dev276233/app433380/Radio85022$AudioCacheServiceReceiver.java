/*
 * Broadcast receiver for audio cache events on the radio screen; its no-argument constructor
 * leaves the activity field unassigned.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio85022$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio85022 activity;

    public Radio85022$AudioCacheServiceReceiver() {
        super();
    }

    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling on this screen.
    }
}
