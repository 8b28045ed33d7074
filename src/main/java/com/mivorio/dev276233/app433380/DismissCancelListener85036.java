/*
 * Clears showingTrackInfo when its dialog is cancelled, so Radio85036 no longer counts track info
 * as shown.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class DismissCancelListener85036 implements DialogInterface.OnCancelListener {

        final Radio85036 radio;
        
        DismissCancelListener85036(Radio85036 radio) {
            this.radio = radio;
        }

        @Override
        public final void onCancel(DialogInterface dialog) {
            radio.showingTrackInfo = false;
        }
    }
