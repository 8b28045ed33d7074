/*
 * Receives the ringtone service's success and error broadcasts and takes no action on either; the
 * activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90066$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio90066 activity;

	public Radio90066$SetRingtoneReceiver(Radio90066 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent queueIntent) {
		final String action = queueIntent.getAction();
		if ("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// nothing to do
		} else if ("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR".equals(action)) {
			// nothing to do
		}
	}	
}
