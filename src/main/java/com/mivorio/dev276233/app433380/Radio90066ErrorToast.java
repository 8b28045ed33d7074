/*
 * Runnable that removes dialog 3 and then shows a long toast saying track info could not be
 * obtained; both calls touch the UI, so it has to run on the UI thread.
 */
package com.mivorio.dev276233.app433380;

import android.widget.Toast;

final class Radio90066ErrorToast implements Runnable {
    final Radio90066 radio;
    
    Radio90066ErrorToast(Radio90066 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
