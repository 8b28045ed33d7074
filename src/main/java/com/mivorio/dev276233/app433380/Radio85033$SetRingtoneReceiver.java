/*
 * Broadcast receiver that Radio85033.onStart registers for SetRingtoneService's RINGTONE_SET and
 * ERROR actions and onStop unregisters; on receipt it compares the intent's action with those two
 * names, and it holds the activity passed to its constructor.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio85033$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio85033 activity;

    public Radio85033$SetRingtoneReceiver(Radio85033 radio85033) {
        activity = radio85033;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET".equals(action))
            "com.mivorio.dev276233.app433380.SetRingtoneService.ERROR".equals(action);
    }

}
