/*
 * Clears showingTrackInfo when any dialog button is clicked; whichButton is ignored, so every
 * button has the same effect.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class DismissClickListener85035 implements DialogInterface.OnClickListener {

        final Radio85035 radio;
        
        DismissClickListener85035(Radio85035 radio) {
            this.radio = radio;
        }

        @Override
        public final void onClick(DialogInterface dialog, int whichButton) {
            radio.showingTrackInfo = false;
        }
    }
