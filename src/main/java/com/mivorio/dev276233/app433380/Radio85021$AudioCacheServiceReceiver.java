package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles intents from the audio cache service.
 */
public class Radio85021$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * The activity.
     */
    Radio85021 activity;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // No cache events are handled here.
    }
}
