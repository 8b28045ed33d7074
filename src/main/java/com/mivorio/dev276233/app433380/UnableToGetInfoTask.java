/*
 * Removes dialog 3 on the Radio85037 activity and shows a long toast saying the track info could
 * not be retrieved.
 */
package com.mivorio.dev276233.app433380;

import android.widget.Toast;

final class UnableToGetInfoTask implements Runnable {
    final Radio85037 radio;
    
    UnableToGetInfoTask(Radio85037 radio) {
        this.radio = radio;
    }
    
    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
