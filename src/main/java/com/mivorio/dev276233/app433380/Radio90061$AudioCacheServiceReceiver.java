package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache events; onReceive() ignores every intent.
 */
public class Radio90061$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio90061 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling on this screen.
	}
}
