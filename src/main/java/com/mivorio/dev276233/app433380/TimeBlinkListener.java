/*
 * Makes Radio85038's time view blink when posted repeatedly, using radio.resumeOnBind as the blink
 * phase that persists between runs.
 */
package com.mivorio.dev276233.app433380;

import android.view.View;

// Helper class to make the current time display blink
// by toggling its visibility
final class TimeBlinkListener implements Runnable {
    final Radio85038 radio;
    
    TimeBlinkListener(Radio85038 radio) {
        this.radio = radio;
    }
    
    public void run() {
        // Does nothing until the current time view exists.
        if(radio.timeText != null) {
            // The value before the flip decides: true shows the view this run, and false hides it.
            if(radio.resumeOnBind) {
                radio.timeText.setVisibility(View.VISIBLE);
            }
            else {
                radio.timeText.setVisibility(View.INVISIBLE);
            }
            // The flag flips on every run, so repeated posts alternate visible and invisible.
            radio.resumeOnBind = !radio.resumeOnBind;
        }
    }
}
