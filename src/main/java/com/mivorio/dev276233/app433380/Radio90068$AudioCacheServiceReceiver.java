/*
 * Broadcast receiver holding a Radio90068 field; its onReceive ignores the context and intent it
 * is given.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90068$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio90068 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
