/*
 * Lowers Radio85033's showingTrackInfo, which TrackInfoCallback85033 and TrackInfoLoadCallback
 * raise before showing dialog 2. The dialog argument is not used.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

/**
 * Cancel (back key) of Radio85033's track info dialog.
 */
final class TrackInfoCancelListener85033 implements DialogInterface.OnCancelListener {

    TrackInfoCancelListener85033(Radio85033 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling the info dialog clears the flag that was set when it was shown.
        radio.showingTrackInfo = false;
    }

    final Radio85033 radio;
}
