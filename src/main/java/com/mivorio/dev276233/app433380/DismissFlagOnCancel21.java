/*
 * Clears the showingTrackInfo flag, which the track info callbacks set just before showDialog(2),
 * whenever the dialog is cancelled; nothing else is touched.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

/**
 * Simple OnCancelListener that resets {@link Radio85021#showingTrackInfo}.
 */
final class DismissFlagOnCancel21 implements DialogInterface.OnCancelListener {
    final Radio85021 radio;

    DismissFlagOnCancel21(Radio85021 parent) {
        this.radio = parent;
    }

    @Override
    public void onCancel(DialogInterface di) {
        radio.showingTrackInfo = false;
    }

}
