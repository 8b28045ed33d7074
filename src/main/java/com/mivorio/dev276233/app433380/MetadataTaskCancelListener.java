/*
 * On dialog cancel, cancels the pending trackInfoTask with interruption allowed, clears it and
 * trackInfoItem, and removes dialog 3. Nothing happens when no task is pending.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class MetadataTaskCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    public final void onCancel(DialogInterface dialog)
    {
        if(radio.trackInfoTask != null)
        {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.trackInfoItem = null;
            radio.removeDialog(3);
        }
    }

    MetadataTaskCancelListener(Radio90060 radio90060)
    {
        radio = radio90060;
    }

    final Radio90060 radio;
}
