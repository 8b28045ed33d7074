/*
 * A broadcast receiver holding a Radio90062 field whose onReceive ignores every intent, so
 * delivering one has no effect.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90062$AudioCacheServiceReceiver extends BroadcastReceiver {
    
    Radio90062 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // nothing to do
    }
    
}
