package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A broadcast receiver tied to a Radio90065 activity through its activity field.
 */
public class Radio90065$AudioCacheServiceReceiver extends BroadcastReceiver {
        Radio90065 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
        	Radio90065 activity = this.activity;
        }
    }
