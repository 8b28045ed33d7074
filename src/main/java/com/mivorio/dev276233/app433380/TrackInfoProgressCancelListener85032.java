/*
 * Stops Radio85032's running track info lookup when its progress dialog is cancelled, then clears
 * the page's task and item and removes dialog 3.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

/**
 * Cancel of Radio85032's "getting track info" progress dialog: stops the running lookup.
 */
final class TrackInfoProgressCancelListener85032 implements DialogInterface.OnCancelListener {

    TrackInfoProgressCancelListener85032(Radio85032 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task, nothing is reset. cancel(true) may interrupt the worker thread.
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            // Task and item are both set to null, so nothing of the cancelled lookup stays on the
            // page.
            radio.trackInfoTask = null;
            radio.trackInfoItem = null;
            radio.removeDialog(3);
        }
    }

    final Radio85032 radio;
}
