/*
 * Cancel listener bound to one Radio85037 page through its final radio field; a cancel writes only
 * that page's showingTrackInfo flag and leaves the dialog alone.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on cancel, as the OK listener does on click.
 */
final class DialogCancelListener85037 implements DialogInterface.OnCancelListener {
    final Radio85037 radio;
    
    DialogCancelListener85037(Radio85037 radio) {
        this.radio = radio;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
