/*
 * Broadcast receiver that keeps a Radio85025 in a package field; onReceive copies that field into
 * a local and changes no state.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio85025$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio85025 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio85025 activity = this.activity;
    }
}
