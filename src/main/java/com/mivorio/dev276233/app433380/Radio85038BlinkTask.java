package com.mivorio.dev276233.app433380;

import android.view.View;

// Helper class to make the current time display blink
// by toggling its visibility
final class Radio85038BlinkTask implements Runnable {
    final Radio85038 radio;
    
    Radio85038BlinkTask(Radio85038 radio) {
        this.radio = radio;
    }
    
    public void run() {
        // Does nothing until the current time view exists.
        if(radio.currentTimeView != null) {
            if(radio.headerVisible) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            }
            else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // The flag flips on every run, so repeated posts alternate visible and invisible.
            radio.headerVisible = !radio.headerVisible;
        }
    }
}
