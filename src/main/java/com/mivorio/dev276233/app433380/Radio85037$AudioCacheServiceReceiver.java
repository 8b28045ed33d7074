/*
 * Broadcast receiver with a package-private activity field and no constructor, so that field
 * starts out null.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds an activity reference; onReceive takes no action on any broadcast.
 */
public class Radio85037$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio85037 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
