/*
 * Receives ringtone-service broadcasts for RINGTONE_SET and ERROR; onReceive only compares the
 * action with these two names and changes no state, so both broadcasts pass without visible
 * effect.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This implements a receiver for messages from the ringtone service.
 */
public class Radio85020$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio85020 activity;

    public Radio85020$SetRingtoneReceiver(final Radio85020 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev276233.app433380.SetRingtoneService.ERROR".equals(action);
        }
    }
}
