/*
 * Holds a reference to the owning radio activity; on each broadcast it reads that reference into a
 * local and changes no state.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90067$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio90067 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio90067 radio = activity;
    }
}
