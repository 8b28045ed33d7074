/*
 * Clears showingTrackInfo on the Radio85037 activity whenever the dialog button this listener is
 * attached to is clicked, whatever button it is.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {
    final Radio85037 radio;
    
    DialogOkListener(Radio85037 radio) {
        this.radio = radio;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
