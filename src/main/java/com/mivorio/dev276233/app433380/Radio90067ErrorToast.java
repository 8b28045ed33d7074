/*
 * Runnable that replaces progress dialog 3 with the track-info error message. Both calls work on
 * UI, so it must run on the screen's UI thread.
 */
package com.mivorio.dev276233.app433380;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast, using radio as the Context.
 */
final class Radio90067ErrorToast implements Runnable {
    final Radio90067 radio;
    
    Radio90067ErrorToast(Radio90067 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
