package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache broadcasts; onReceive ignores every intent.
 */
public class Radio90059$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio90059 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Audio cache broadcasts need no handling in this activity
    }
}
