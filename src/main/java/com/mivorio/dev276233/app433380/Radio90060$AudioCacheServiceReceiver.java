package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds the activity reference but reacts to no broadcast.
 */
public class Radio90060$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio90060 activity;

    public void onReceive(Context context, Intent intent) {
	// Cache broadcasts change nothing on this screen.
    }
}
