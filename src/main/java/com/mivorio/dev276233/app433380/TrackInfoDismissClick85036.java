/*
 * Lowers Radio85036's showingTrackInfo on a button click of the dialog it is attached to. It does
 * not dismiss or touch the dialog itself.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when any button is clicked. whichButton is ignored.
 */
final class TrackInfoDismissClick85036 implements DialogInterface.OnClickListener {

        final Radio85036 radio;
        
        TrackInfoDismissClick85036(Radio85036 radio) {
            this.radio = radio;
        }

        @Override
        public final void onClick(DialogInterface dialog, int whichButton) {
            radio.showingTrackInfo = false;
        }
    }
