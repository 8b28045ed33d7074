/*
 * Receives the two SetRingtoneService result broadcasts that Radio85042.onStart registers it for,
 * and changes nothing on the screen for either.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio85042$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio85042 activity;


	public Radio85042$SetRingtoneReceiver(Radio85042 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
