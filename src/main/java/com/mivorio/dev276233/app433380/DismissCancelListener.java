/*
 * Clears showingTrackInfo on Radio90069 when the dialog is cancelled instead of closed by a
 * button.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {
    final Radio90069 radio;

    DismissCancelListener(Radio90069 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
