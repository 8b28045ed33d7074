/*
 * Listens for SetRingtoneService's RINGTONE_SET and ERROR broadcasts for the radio screen;
 * onReceive compares the action with both names but changes no activity state.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio85022$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio85022 activity;

    public Radio85022$SetRingtoneReceiver(Radio85022 activity) {
        super();
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev276233.app433380.SetRingtoneService.ERROR".equals(action);
        }

    }
}
