/*
 * A broadcast receiver that the activity registers in onStart for SetRingtoneService's
 * RINGTONE_SET and ERROR actions; onReceive compares the action with both names but changes no
 * state.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90070$SetRingtoneReceiver
extends BroadcastReceiver
{
    final Radio90070 radio;
    
    public Radio90070$SetRingtoneReceiver(Radio90070 radio)
    {
      super();
      this.radio = radio;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if (!"com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET".equals(action)) {
          "com.mivorio.dev276233.app433380.SetRingtoneService.ERROR".equals(action);
      }
    }
}
