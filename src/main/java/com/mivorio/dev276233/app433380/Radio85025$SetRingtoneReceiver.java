/*
 * Receiver for the ringtone service's result broadcasts, registered in Radio85025.onStart;
 * onReceive compares the action with the RINGTONE_SET and ERROR actions and changes no activity
 * state for either.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio85025$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio85025 activity;

    public Radio85025$SetRingtoneReceiver(Radio85025 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(!"com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev276233.app433380.SetRingtoneService.ERROR".equals(action);
        }
    }
}
