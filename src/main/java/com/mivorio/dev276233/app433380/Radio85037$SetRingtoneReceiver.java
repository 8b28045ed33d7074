/*
 * Receives SetRingtoneService results for Radio85037, which registers it in onStart and
 * unregisters it in onStop. The action is compared against the two result names.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives SetRingtoneService results. RINGTONE_SET and ERROR are both matched, but neither
 * changes the UI.
 */
public class Radio85037$SetRingtoneReceiver extends BroadcastReceiver
{
	/**
	 * Set once by the constructor.
	 */
	final Radio85037 activity;

	public Radio85037$SetRingtoneReceiver(Radio85037 activity)
	{
		this.activity = activity;
	}
	
	@Override
	/** 
	 * Ringtone state has changed or an error has occurred.
	 */
	public void onReceive(final Context context, final Intent intent) 
	{
		// The constant is the receiver of equals, so a null action matches neither branch and
		// nothing happens.
		String action = intent.getAction();
		if ("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        }
		else if ("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR".equals(action))
        {
        }
	}
}
