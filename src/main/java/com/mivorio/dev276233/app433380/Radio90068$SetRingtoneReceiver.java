/*
 * Registered by the activity in onStart and unregistered in onStop, it receives the ringtone
 * service's RINGTONE_SET and ERROR broadcasts; onReceive matches both actions and takes no action
 * for either.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90068$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio90068 activity;

    public Radio90068$SetRingtoneReceiver(Radio90068 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
