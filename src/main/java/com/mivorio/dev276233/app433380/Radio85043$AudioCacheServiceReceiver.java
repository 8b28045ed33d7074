package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds a Radio85043 reference; the broadcasts it receives have no effect on the screen.
 */
public class Radio85043$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio85043 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Cache broadcasts need no handling on this screen.
    }
}
