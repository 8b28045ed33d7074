package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

/**
 * Resets the showingTrackInfo flag when a track info dialog button is clicked.
 */
final class ResetFlagOnClickListenerB implements DialogInterface.OnClickListener {

    final Radio85039 radio;

    ResetFlagOnClickListenerB(Radio85039 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // This runs for every button whatever which holds, so any button choice clears the flag.
        radio.showingTrackInfo = false;
    }

}
