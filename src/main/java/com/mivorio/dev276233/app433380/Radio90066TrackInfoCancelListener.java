/*
 * Cancelling the loading dialog stops a running info load. It calls cancel(true) on infoLoader,
 * redraws the list, clears the loader and the pending item, and removes dialog 3. With no loader,
 * it does nothing, and dialog 3 is not removed.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class Radio90066TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio90066 radio;
    
    Radio90066TrackInfoCancelListener(Radio90066 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.infoLoader != null) {
            radio.infoLoader.cancel(true);
            // Redraw happens while pendingItem is still set, since it is cleared on a later line.
            radio.redrawList();
            radio.infoLoader = null;
            radio.pendingItem = null;
            radio.removeDialog(3);
        }
    }
}
