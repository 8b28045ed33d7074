/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity but takes no
 * action on either, so the outcome of setting a ringtone is not shown on this screen.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio85034$SetRingtoneReceiver extends BroadcastReceiver {
        final Radio85034 activity;

        public Radio85034$SetRingtoneReceiver(Radio85034 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Neither result of the ringtone service needs handling here.
            if ("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }
