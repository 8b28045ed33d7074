/*
 * Listens for SetRingtoneService's RINGTONE_SET and ERROR broadcasts on behalf of the activity,
 * which registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the result and error broadcasts of the set ringtone service. Both are received here and
 * produce no visible response.
 */
public class Radio90064$SetRingtoneReceiver extends BroadcastReceiver {
	    final Radio90064 activity;

	    public Radio90064$SetRingtoneReceiver(Radio90064 radio90064) {
		    activity = radio90064;
	    }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null action matches neither branch, because each comparison calls equals on the
            // constant.
            String action = intent.getAction();
            if ("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // Do nothing
            } else if ("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR".equals(action)) {
                // Errors are not reported here
            }
        }
    }
