/*
 * Listens for the ringtone service's success and error broadcasts for the radio activity, which
 * registers it in onStart; both actions are matched, but neither branch changes anything.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio85023$SetRingtoneReceiver extends BroadcastReceiver {

  final Radio85023 activity;

  public Radio85023$SetRingtoneReceiver(Radio85023 audioActivity) {
    super();

    activity = audioActivity;
  }

  @Override
    public void onReceive(final Context context, final Intent intent) {
    final String action = intent.getAction();

    if ("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET".equals(action)) {
    } else if ("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR".equals(action)) {
    }
  }
}
