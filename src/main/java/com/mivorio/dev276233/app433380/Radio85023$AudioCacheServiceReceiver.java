/*
 * Receiver that holds the radio activity in its activity field; on each broadcast it copies that
 * field into a local and returns.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio85023$AudioCacheServiceReceiver extends BroadcastReceiver {

  Radio85023 activity;

  @Override
    public void onReceive(final Context context, final Intent intent) {
    final Radio85023 theActivity = activity;
    }
}
