/*
 * Ends a track-info lookup that failed by removing dialog 3 and showing a long toast that says the
 * track info could not be obtained.
 */
package com.mivorio.dev276233.app433380;

import android.widget.Toast;

final class TrackInfoErrorRunnable6 implements Runnable {

    final Radio85042 radio;

    TrackInfoErrorRunnable6(Radio85042 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);

        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
