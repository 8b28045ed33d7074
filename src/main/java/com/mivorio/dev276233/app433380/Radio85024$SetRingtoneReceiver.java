/*
 * Listens for the ringtone service's success and error broadcasts while the activity is started;
 * it reads the action but changes no state, so neither result shows on this screen.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives results from the ringtone service; neither result is acted upon here.
 */
public class Radio85024$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio85024 activity;

	public Radio85024$SetRingtoneReceiver(Radio85024 activity) {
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
