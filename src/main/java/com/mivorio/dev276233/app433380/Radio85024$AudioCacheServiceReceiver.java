package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Unlike the other receivers, this one is never registered by the activity.
 */
public class Radio85024$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio85024 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling in the activity.
	}
}
