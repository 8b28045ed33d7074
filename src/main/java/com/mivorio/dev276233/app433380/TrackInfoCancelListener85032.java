/*
 * Lowers Radio85032's showingTrackInfo, which TrackInfoHandler85032 and
 * TrackInfoErrorRunnable85032 raise before showDialog(2). The dialog argument is not used.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

/**
 * Cancel (back key) of Radio85032's track info dialog.
 */
final class TrackInfoCancelListener85032 implements DialogInterface.OnCancelListener {

    TrackInfoCancelListener85032(Radio85032 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling the info dialog clears the flag that was set when it was shown.
        radio.showingTrackInfo = false;
    }

    final Radio85032 radio;
}
