/*
 * Closes dialog 3 and shows a long unable-to-get-track-info toast. It does not clear pendingTrack
 * or pendingTask.
 */
package com.mivorio.dev276233.app433380;

import android.widget.Toast;

final class TrackInfoErrorToast85041 implements Runnable {
    final Radio85041 radio;

    TrackInfoErrorToast85041(Radio85041 radio) {
        this.radio = radio;
    }

    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
