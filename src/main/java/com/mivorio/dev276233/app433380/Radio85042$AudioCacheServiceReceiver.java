package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Cache broadcasts are ignored; the activity field is never read here.
 */
public class Radio85042$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio85042 activity;


	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no update on this screen.
	}
}
