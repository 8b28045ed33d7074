/*
 * Listens for the ringtone service's success and error broadcasts for the activity. Both actions
 * are matched, but neither branch changes any state or view, so the receiver shows the user
 * nothing.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90059$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio90059 radio;

    public Radio90059$SetRingtoneReceiver(Radio90059 a) {
        radio = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to do once the sound is set

        } else if ("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR".equals(action)) {
            // Errors are not shown here
        }
    }
}
