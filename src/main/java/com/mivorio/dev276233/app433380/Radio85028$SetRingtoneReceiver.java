/*
 * Receiver the activity registers for the ringtone service's RINGTONE_SET and ERROR broadcasts;
 * onReceive compares the action with both names and changes no activity state.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio85028$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio85028 activity;

    public Radio85028$SetRingtoneReceiver(Radio85028 activity) {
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
