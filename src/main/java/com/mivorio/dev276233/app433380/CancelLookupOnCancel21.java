/*
 * Cancelling dialog 3 with a load task pending interrupts it with cancel(true), drops both the
 * task and the pending track info item, then removes the dialog; without a task it does nothing.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

/**
 * Simple OnCancelListener that cancels {@link Radio85021#loadTask} and dismisses the dialog.
 */
final class CancelLookupOnCancel21 implements DialogInterface.OnCancelListener {
    final Radio85021 radio;

    CancelLookupOnCancel21(Radio85021 parent) {
        this.radio = parent;
    }

    @Override
    public void onCancel(DialogInterface di) {
        if (radio.loadTask != null) {
            radio.loadTask.cancel(true);
            radio.loadTask = null;
            radio.trackInfoItem = null;

            radio.removeDialog(3);
        }
    }
}
