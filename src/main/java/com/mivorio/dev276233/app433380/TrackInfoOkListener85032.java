/*
 * Handles a button click on Radio85032's track info dialog by lowering showingTrackInfo, which the
 * dialog 2 paths raise. The which argument is not used.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

/**
 * OK button of Radio85032's track info dialog.
 */
final class TrackInfoOkListener85032 implements DialogInterface.OnClickListener {

    TrackInfoOkListener85032(Radio85032 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Closing the dialog by its button clears the same flag as cancelling it.
        radio.showingTrackInfo = false;
    }

    final Radio85032 radio;
}
