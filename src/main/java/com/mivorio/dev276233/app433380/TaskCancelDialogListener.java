/*
 * When the dialog is cancelled, cancels the pending load task with interruption allowed, clears it
 * and pendingItem, and removes dialog 3. It does nothing when no task is pending.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class TaskCancelDialogListener
    implements android.content.DialogInterface.OnCancelListener
{

    public final void onCancel(DialogInterface dialog)
    {
        if(radio.pendingLoadTask != null)
        {
            radio.pendingLoadTask.cancel(true);
            radio.pendingLoadTask = null;
            radio.pendingItem = null;
            radio.removeDialog(3);
        }
    }

    TaskCancelDialogListener(Radio90059 radio90059)
    {
        radio = radio90059;
    }

    final Radio90059 radio;
}
