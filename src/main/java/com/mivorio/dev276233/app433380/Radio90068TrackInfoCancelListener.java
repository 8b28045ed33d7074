/*
 * Cancel hook for progress dialog 3 that stops the running track-info task and drops the owner's
 * pending item.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class Radio90068TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio90068 radio;
    
    Radio90068TrackInfoCancelListener(Radio90068 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no loader this is a no-op. cancel(true) may interrupt the load before the reference
        // is cleared.
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.redrawList();
            radio.trackInfoTask = null;
            radio.pendingTrackInfoItem = null;
            // removeDialog discards the dialog instance, so a later showDialog(3) builds a fresh
            // one.
            radio.removeDialog(3);
        }
    }
}
