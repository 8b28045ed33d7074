/*
 * Dialog cancel hook that resets one flag on the owning screen and nothing else. A cancel leaves
 * that flag as a button press does.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

/**
 * Cancelling clears showingTrackInfo, which the track info paths set before showing.
 */
final class Radio90068CancelListener implements DialogInterface.OnCancelListener {
    final Radio90068 radio;
    
    Radio90068CancelListener(Radio90068 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
