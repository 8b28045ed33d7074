/*
 * Cancel hook for progress dialog 3 that stops the running track-info loader and drops the owner's
 * pending lookup state.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class Radio90067TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio90067 radio;
    
    Radio90067TrackInfoCancelListener(Radio90067 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no loader this is a no-op. cancel(true) may interrupt the load before the reference
        // is cleared.
        if (radio.trackInfoLoader != null) {
            radio.trackInfoLoader.cancel(true);
            radio.redrawList();
            radio.trackInfoLoader = null;
            radio.trackInfoItem = null;
            // removeDialog discards the dialog instance, so a later showDialog(3) builds a fresh
            // one.
            radio.removeDialog(3);
        }
    }
}
