/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for a Radio85027 activity
 * passed to its constructor; onReceive tells the two actions apart and takes no action in either
 * branch.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio85027$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio85027 activity;

    public Radio85027$SetRingtoneReceiver(Radio85027 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        }
        else if ("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR".equals(action))
        {
        }
    }
}
