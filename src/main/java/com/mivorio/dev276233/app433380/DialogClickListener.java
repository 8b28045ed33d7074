/*
 * Clears the radio screen's showingTrackInfo flag when any button of the attached dialog is
 * clicked, whatever its id.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final Radio85025 radio;

    DialogClickListener(Radio85025 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        this.radio.showingTrackInfo = false;
    }
}
