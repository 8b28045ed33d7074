package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Cache receiver with an activity field and an onReceive that does nothing.
 */
public class Radio85026$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio85026 activity;

	@Override
	public void onReceive(Context context, Intent receivedIntent) {
		// Cache broadcasts are not acted upon here.
	}
}
