package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

/**
 * Resets the showingTrackInfo flag when the track info dialog is cancelled.
 */
final class ResetFlagOnCancelListenerB implements DialogInterface.OnCancelListener {

    final Radio85039 radio;

    ResetFlagOnCancelListenerB(Radio85039 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // A cancel does not go through onClick, so this listener has to reset the flag as well.
        radio.showingTrackInfo = false;
    }

}
