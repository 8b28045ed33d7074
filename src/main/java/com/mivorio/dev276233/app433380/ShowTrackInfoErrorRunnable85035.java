/*
 * Removes dialog 3 and shows a long toast saying track info could not be loaded; it changes no
 * track-info fields or task references.
 */
package com.mivorio.dev276233.app433380;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable85035 implements Runnable {

        final Radio85035 radio;
        
        ShowTrackInfoErrorRunnable85035(Radio85035 radio) {
            this.radio = radio;
        }

        @Override
        public final void run() {
            radio.removeDialog(3);
            Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
