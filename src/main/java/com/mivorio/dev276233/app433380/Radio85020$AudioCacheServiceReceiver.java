/*
 * Listens for broadcasts; each one it receives triggers only the static
 * Radio85020.isCachingEnabled check, which changes no activity state.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This will receive audio cache messages.
 */
public class Radio85020$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio85020 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio85020.isCachingEnabled();
    }
}
