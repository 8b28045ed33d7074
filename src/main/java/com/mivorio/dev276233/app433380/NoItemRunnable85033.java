/*
 * Removes progress dialog 3 and shows a long failure toast, so a lookup with no item ends without
 * dialog 2 opening.
 */
package com.mivorio.dev276233.app433380;

import android.widget.Toast;

/**
 * Posted by Radio85033 when the progress dialog opens with no item to look up.
 */
final class NoItemRunnable85033 implements Runnable {

    NoItemRunnable85033(Radio85033 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Radio85033 radio;
}
