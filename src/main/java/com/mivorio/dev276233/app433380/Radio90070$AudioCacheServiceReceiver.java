/*
 * A broadcast receiver tied to the Radio90070 activity whose onReceive ignores every broadcast it
 * gets.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90070$AudioCacheServiceReceiver
extends BroadcastReceiver
{
    Radio90070 radio;
    
    @Override
    public void onReceive(Context context, Intent intent) {}
}
