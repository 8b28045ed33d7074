package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles intents from the set ringtone service.
 */
public class Radio85021$SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * The activity.
     */
    final Radio85021 activity;

    /**
     * Creates a new {@code Radio85021SetRingtoneReceiver} instance.
     */
    public Radio85021$SetRingtoneReceiver(Radio85021 activity) {
        super();
        this.activity = activity;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is read but both branches are empty. The user sees only the toasts
        // setRingtone shows before starting the service.
        String action = intent.getAction();
        // Neither result needs handling here.
        if ("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
