/*
 * Removes dialog 3 and shows a long toast saying track info is unavailable. The pending track and
 * task fields are left untouched.
 */
package com.mivorio.dev276233.app433380;

import android.widget.Toast;

final class TrackInfoErrorToast85040 implements Runnable {
    final Radio85040 radio;

    TrackInfoErrorToast85040(Radio85040 radio) {
        this.radio = radio;
    }

    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
