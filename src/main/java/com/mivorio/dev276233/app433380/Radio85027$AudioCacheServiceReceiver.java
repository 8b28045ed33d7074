/*
 * Broadcast receiver tied to a Radio85027 activity through its package-visible activity field;
 * onReceive only copies that field into a local and changes nothing.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio85027$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio85027 activity;

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        final Radio85027 activity = this.activity;
    }
}
