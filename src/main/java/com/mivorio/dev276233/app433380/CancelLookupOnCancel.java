/*
 * When the lookup dialog is cancelled while a task is pending, stops that task with cancel(true),
 * clears the pending task and item, and removes dialog 3; otherwise nothing changes.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

/**
 * Simple OnCancelListener that cancels {@link Radio85020#pendingTask} and dismisses
 * the dialog.
 */
final class CancelLookupOnCancel implements DialogInterface.OnCancelListener {
    final Radio85020 radio;

    CancelLookupOnCancel(Radio85020 parent) {
        this.radio = parent;
    }

    @Override
    public void onCancel(DialogInterface di) {
        if (radio.pendingTask != null) {
            radio.pendingTask.cancel(true);
            Radio85020.clearPendingTask(radio);
            Radio85020.clearPendingTrackInfo(radio);

            radio.removeDialog(3);
        }
    }
}
