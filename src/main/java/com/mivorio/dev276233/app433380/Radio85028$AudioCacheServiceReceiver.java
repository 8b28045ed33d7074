/*
 * Broadcast receiver that keeps a Radio85028 activity in a package-visible field; each broadcast
 * only reads that field and does nothing with the intent.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio85028$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio85028 activity;

    public Radio85028$AudioCacheServiceReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio85028 current = this.activity;
    }
}
