/*
 * Receives the ringtone-set and error broadcasts from SetRingtoneService for this screen and
 * reports neither outcome, so setting a sound gives the user no feedback once the request has been
 * sent.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio85030$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio85030 activity;

	public Radio85030$SetRingtoneReceiver(Radio85030 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		//Neither result is reported to the user.
		if (!"com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev276233.app433380.SetRingtoneService.ERROR".equals(action);
		}
	}
}
