/*
 * When the attached dialog is cancelled, stops the running fetch task, clears it and the pending
 * item and removes dialog 3; with no task it does nothing.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {
    final Radio85025 radio;

    TaskCancelListener(Radio85025 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.fetchTask != null) {
            // cancel(true) also interrupts the worker thread; nulling the field afterwards means a
            // second cancel finds nothing to stop.
            this.radio.fetchTask.cancel(true);
            this.radio.fetchTask = null;
            this.radio.pendingTrackItem = null;
            this.radio.removeDialog(3);
        }
    }
}
