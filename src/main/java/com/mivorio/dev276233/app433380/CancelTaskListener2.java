/*
 * On dialog cancel, abandons a pending track-info lookup for a Radio85031 screen. It interrupts
 * the task, forgets it and its item, and removes dialog 3. With no task set, cancelling does
 * nothing.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class CancelTaskListener2
    implements android.content.DialogInterface.OnCancelListener
{

    CancelTaskListener2(Radio85031 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if(radio.trackInfoTask != null)
        {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.pendingTrackInfoItem = null;
            radio.removeDialog(3);
        }
    }

    final Radio85031 radio;
}
