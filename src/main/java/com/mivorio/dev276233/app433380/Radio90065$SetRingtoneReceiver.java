/*
 * Receives the two SetRingtoneService result broadcasts that Radio90065 registers in onStart; both
 * the RINGTONE_SET and the ERROR action are matched and leave the activity and its screen
 * unchanged.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90065$SetRingtoneReceiver extends BroadcastReceiver {
	    final Radio90065 activity;

	    public Radio90065$SetRingtoneReceiver(Radio90065 radio90065) {
		    activity = radio90065;
	    }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // Do nothing
            } else if ("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR".equals(action)) {
                // Errors are not reported here
            }
        }
    }
