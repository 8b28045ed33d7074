package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class DismissClickListener85040 implements DialogInterface.OnClickListener {
    final Radio85040 radio;

    DismissClickListener85040(Radio85040 radio) {
        this.radio = radio;
    }

    /**
     * Any button clears showingTrackInfo. The which argument is ignored.
     */
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
