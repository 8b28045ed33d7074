/*
 * Declares the receiver that the activity registers for SetRingtoneService results. onReceive
 * reads the intent's action and compares it with the set and error actions, and each branch is
 * empty.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for SetRingtoneService's two results and unregistered in onStop. Neither
 * result changes the activity.
 */
public class Radio85040$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio85040 radio;
    
    public Radio85040$SetRingtoneReceiver(Radio85040 radio) {
       this.radio = radio;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
 
        String action = intent.getAction();
         
        // Both broadcasts are currently ignored.
        if ("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET".equals(action)) {
            
        } else if ("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR".equals(action)) {
           
        }
    }
}
