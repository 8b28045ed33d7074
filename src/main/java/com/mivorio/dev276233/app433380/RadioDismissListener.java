/*
 * Dialog button handler that marks Radio85042's track-info dialog as closed by clearing
 * showingTrackInfo, whichever button was pressed.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class RadioDismissListener implements DialogInterface.OnClickListener {

    final Radio85042 radio;

    RadioDismissListener(Radio85042 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
