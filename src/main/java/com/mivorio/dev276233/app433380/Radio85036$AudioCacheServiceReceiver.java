/*
 * Broadcast receiver that holds a Radio85036 activity field; every intent it receives is accepted
 * without any effect.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio85036$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio85036 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
