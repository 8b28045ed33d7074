package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class DismissCancelListener85040 implements DialogInterface.OnCancelListener {
    final Radio85040 radio;

    DismissCancelListener85040(Radio85040 radio) {
        this.radio = radio;
    }

    /**
     * Cancelling the dialog clears showingTrackInfo, as a button click does.
     */
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
