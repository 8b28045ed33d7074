/*
 * Listens for the ringtone service's success and error broadcasts while the activity has it
 * registered, which is between onStart and onStop. It reads the action but takes no step for
 * either result.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90060$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio90060 activity;

    public Radio90060$SetRingtoneReceiver(Radio90060 activity) {
	this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
	String action = intent.getAction();
	// Neither result needs any handling here.
	if ("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET".equals(action)) {
	} else if ("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR".equals(action)) {
	}
    }
}
