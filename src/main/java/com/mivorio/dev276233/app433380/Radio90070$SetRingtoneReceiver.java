package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90070$SetRingtoneReceiver
extends BroadcastReceiver
{
    final Radio90070 radio;
    
    public Radio90070$SetRingtoneReceiver(Radio90070 paramRadio90070)
    {
      super();
      this.radio = paramRadio90070;
    }
    
    /**
     * Both the ringtone-set and error actions arrive here. Neither changes the screen.
     */
    @Override
    public void onReceive(Context paramContext, Intent paramIntent)
    {
      String str1 = paramIntent.getAction();
      if (!"com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET".equals(str1)) {
          "com.mivorio.dev276233.app433380.SetRingtoneService.ERROR".equals(str1);
      }
    }
}
