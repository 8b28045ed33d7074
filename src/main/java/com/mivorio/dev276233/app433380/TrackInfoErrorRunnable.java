/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast, leaving
 * pendingTrackItem and fetchTask unchanged.
 */
package com.mivorio.dev276233.app433380;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Radio85025 radio;

    TrackInfoErrorRunnable(Radio85025 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
