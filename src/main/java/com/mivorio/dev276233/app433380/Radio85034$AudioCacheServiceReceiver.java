/*
 * A broadcast receiver whose onReceive ignores every intent; it only carries a Radio85034
 * reference.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio85034$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio85034 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling here.
    }
}
