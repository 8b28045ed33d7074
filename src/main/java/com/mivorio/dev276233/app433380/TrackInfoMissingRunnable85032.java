/*
 * Removes dialog 3 and shows the unable_to_get_track_info toast for a long duration. It does not
 * touch trackInfoItem, trackInfoTask or showingTrackInfo.
 */
package com.mivorio.dev276233.app433380;

import android.widget.Toast;

/**
 * Posted by Radio85032 when the progress dialog opens with no item to look up.
 */
final class TrackInfoMissingRunnable85032 implements Runnable {

    TrackInfoMissingRunnable85032(Radio85032 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Radio85032 radio;
}
