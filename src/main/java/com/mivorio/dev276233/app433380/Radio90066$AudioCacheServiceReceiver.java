/*
 * Broadcast receiver that holds an activity reference; its onReceive copies that reference into a
 * local and takes no action on the broadcast.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90066$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio90066 activity;

	@Override
	public void onReceive(Context context, Intent queueIntent) {
		final Radio90066 activity = this.activity;
	}	
}
