package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps an activity reference, but onReceive never reads it or acts on any broadcast.
 */
public class Radio85030$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio85030 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		//Cache broadcasts need no handling on this screen.
	}
}
