/*
 * Broadcast receiver that keeps a package-visible reference to the Radio85033 list activity and
 * reads it on each broadcast.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio85033$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio85033 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio85033 radio = this.activity;
    }

}
