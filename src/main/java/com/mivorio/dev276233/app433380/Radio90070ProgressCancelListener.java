/*
 * Cancel hook for progress dialog 3 that interrupts the owner's running info lookup and clears its
 * pending state.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class Radio90070ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Radio90070 radio;

    Radio90070ProgressCancelListener(Radio90070 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With no lookup task, a cancel changes nothing. Otherwise the task is interrupted and the
        // progress UI undone.
        if (radio.infoTask != null) {
            radio.infoTask.cancel(true);
            radio.redrawList();
            radio.infoTask = null;
            radio.pendingTrackInfo = null;
            // removeDialog drops the dialog instance, so the next showDialog(3) builds it again.
            radio.removeDialog(3);
        }
    }
}
