/*
 * When a dialog using this listener is cancelled, clears the Radio90064 screen's showingTrackInfo
 * flag, marking track info as no longer shown.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
    CancelListener(Radio90064 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }

    final Radio90064 radio;
}
