package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

/**
 * Cancels the background track info loading task when the loading dialog is cancelled.
 */
final class CancelTrackLoadListener implements DialogInterface.OnCancelListener {

    final Radio85038 radio;

    CancelTrackLoadListener(Radio85038 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task, nothing is reset. cancel(true) may interrupt the worker thread; the fields
        // and dialog 3 are then cleared.
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.pendingTrackInfoItem = null;
            radio.removeDialog(3);
        }
    }

}
