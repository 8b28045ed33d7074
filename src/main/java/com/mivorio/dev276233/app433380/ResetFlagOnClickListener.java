package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

/**
 * Resets the showingTrackInfo flag when a track info dialog button is clicked.
 */
final class ResetFlagOnClickListener implements DialogInterface.OnClickListener {

    final Radio85038 radio;

    ResetFlagOnClickListener(Radio85038 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // This runs for every button whatever which holds, so any choice clears the flag.
        radio.showingTrackInfo = false;
    }

}
