/*
 * Receives the ringtone service's success and error broadcasts while the activity is started,
 * since onStart registers it and onStop removes it. It keeps the activity it was given, but
 * neither branch uses it.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio85026$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio85026 activity;

	public Radio85026$SetRingtoneReceiver(Radio85026 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent receivedIntent) {

		String action = receivedIntent.getAction();
		// No feedback is shown for either broadcast.
		if ("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
