/*
 * Receives SetRingtoneService's outcome broadcasts for a Radio90063 screen. The activity creates
 * it in onStart with a filter for RINGTONE_SET and ERROR, and unregisters and nulls it in onStop,
 * so at most one instance is registered at a time.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90063$SetRingtoneReceiver extends BroadcastReceiver {
    
    final Radio90063 activity;

    public Radio90063$SetRingtoneReceiver(final Radio90063 activity) {
        this.activity = activity;
    }

    /**
     * Both RINGTONE_SET and ERROR are received and ignored, so the user sees no result of setting
     * a ringtone.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if ("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // nothing to do
        } else if ("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR".equals(action)) {
            // nothing to do
        }
    }
}
