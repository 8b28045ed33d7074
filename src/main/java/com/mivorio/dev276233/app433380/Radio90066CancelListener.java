/*
 * When the dialog it is attached to is cancelled, clears the activity's showingTrackInfo flag and
 * nothing else.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class Radio90066CancelListener implements DialogInterface.OnCancelListener {
    final Radio90066 radio;
    
    Radio90066CancelListener(Radio90066 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
