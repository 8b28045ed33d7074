/*
 * A cancelled dialog resets showingTrackInfo, the same flag the click listener resets, so both
 * ways of leaving agree.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class DismissCancelListener85041 implements DialogInterface.OnCancelListener {
    final Radio85041 radio;

    DismissCancelListener85041(Radio85041 radio) {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
