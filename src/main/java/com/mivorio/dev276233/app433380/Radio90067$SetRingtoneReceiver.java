/*
 * Listens for the ringtone service's success and error broadcasts; it compares the action with
 * those two names and leaves the activity's state unchanged in either case.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90067$SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio90067 activity;
    
    public Radio90067$SetRingtoneReceiver(Radio90067 activity) {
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
