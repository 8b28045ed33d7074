/*
 * Clears the showingTrackInfo flag, which the track info callbacks set just before showDialog(2),
 * whenever the dialog is cancelled; nothing else is touched.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

/**
 * Simple OnCancelListener that resets {@link Radio85020#showingTrackInfo}.
 */
final class DismissFlagOnCancel implements DialogInterface.OnCancelListener {
    final Radio85020 radio;

    DismissFlagOnCancel(Radio85020 parent) {
        this.radio = parent;
    }

    @Override
    public void onCancel(DialogInterface di) {
        radio.showingTrackInfo = false;
    }

}
