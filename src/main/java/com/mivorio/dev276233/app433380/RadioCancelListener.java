/*
 * Clears Radio85042's showingTrackInfo when a dialog is cancelled, such as by the back key, so the
 * track-info dialog no longer counts as open.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class RadioCancelListener implements DialogInterface.OnCancelListener {

    final Radio85042 radio;

    RadioCancelListener(Radio85042 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
