/*
 * Writes only Radio90070's showingTrackInfo. Neither the dialog nor the button argument is
 * touched, and nothing is dismissed here.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

/**
 * Clears the showing flag when any dialog button is pressed.
 */
final class TrackInfoDismissListener implements DialogInterface.OnClickListener {
    final Radio90070 radio;

    TrackInfoDismissListener(Radio90070 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
