/*
 * Listens for the ringtone service's success and error broadcasts while Radio90061 is started;
 * both actions are matched but have no effect on the screen.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90061$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio90061 radio;

	public Radio90061$SetRingtoneReceiver(Radio90061 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Neither result needs further handling here.
		if ("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
