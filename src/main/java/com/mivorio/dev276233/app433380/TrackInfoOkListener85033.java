/*
 * Lowers Radio85033's showingTrackInfo on a button click. Together with
 * TrackInfoCancelListener85033, leaving the dialog either way resets it. The dialog and which
 * arguments are not used.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

/**
 * OK button of Radio85033's track info dialog.
 */
final class TrackInfoOkListener85033 implements DialogInterface.OnClickListener {

    TrackInfoOkListener85033(Radio85033 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Closing the dialog by its button clears the same flag as cancelling it.
        radio.showingTrackInfo = false;
    }

    final Radio85033 radio;
}
