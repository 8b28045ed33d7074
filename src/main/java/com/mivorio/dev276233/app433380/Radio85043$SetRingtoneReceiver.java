/*
 * Receives the ringtone service's outcome broadcasts while the activity is started; both known
 * actions are matched and neither changes anything on screen.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio85043$SetRingtoneReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action;

        action = intent.getAction();
        if ("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR".equals(action)) {
        }
    }

    /**
     * Registered in onStart and unregistered in onStop of the activity.
     */
    public Radio85043$SetRingtoneReceiver(Radio85043 activity1)
    {
        super();
        activity = activity1;
    }

    final Radio85043 activity;
}
