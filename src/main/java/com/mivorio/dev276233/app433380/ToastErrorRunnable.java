/*
 * Reports a failed track-info lookup on Radio90069: removes dialog 3 and shows a long toast with
 * unable_to_get_track_info.
 */
package com.mivorio.dev276233.app433380;

import android.widget.Toast;

final class ToastErrorRunnable implements Runnable {
    final Radio90069 radio;

    ToastErrorRunnable(Radio90069 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
