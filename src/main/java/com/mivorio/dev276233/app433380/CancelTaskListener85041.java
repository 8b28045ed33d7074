/*
 * Cancelling the dialog stops the pending task with cancel(true), then drops the task and its
 * track and removes dialog 3. If no task is pending, the call is a no-op.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class CancelTaskListener85041 implements DialogInterface.OnCancelListener {
    final Radio85041 radio;

    CancelTaskListener85041(Radio85041 radio) {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog) {
        if (radio.pendingTask != null) {
            radio.pendingTask.cancel(true);
            radio.pendingTask = null;
            radio.pendingTrack = null;
            radio.removeDialog(3);
        }
    }
}
