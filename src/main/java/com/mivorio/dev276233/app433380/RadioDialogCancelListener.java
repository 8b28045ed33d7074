/*
 * On cancel, stops a running track-info lookup, clears its task and pending item on Radio85042,
 * and removes dialog 3.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class RadioDialogCancelListener implements DialogInterface.OnCancelListener {

    final Radio85042 radio;

    RadioDialogCancelListener(Radio85042 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no lookup running, cancelling changes nothing.
        if (radio.trackInfoTask != null) {
            // Passing true allows the task's thread to be interrupted.
            radio.trackInfoTask.cancel(true);

            radio.trackInfoTask = null;
            radio.pendingTrackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
