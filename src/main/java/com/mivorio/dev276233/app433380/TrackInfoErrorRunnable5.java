package com.mivorio.dev276233.app433380;

import android.widget.Toast;

/**
 * Tells the user that the track info could not be retrieved.
 */
final class TrackInfoErrorRunnable5 implements Runnable {

    final Radio85038 radio;

    TrackInfoErrorRunnable5(Radio85038 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Only dialog 3 is removed. No dialog follows, and showingTrackInfo is left as it was.
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
