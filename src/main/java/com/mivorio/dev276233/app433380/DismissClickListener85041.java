/*
 * A click on any button resets showingTrackInfo, whatever which holds, so the state matches a
 * cancelled dialog.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class DismissClickListener85041 implements DialogInterface.OnClickListener {
    final Radio85041 radio;

    DismissClickListener85041(Radio85041 radio) {
        this.radio = radio;
    }

    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
