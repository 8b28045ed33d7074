package com.mivorio.dev276233.app433380;

import android.view.View;

// Helper class to make the current time display blink
// by toggling its visibility
final class BlinkTask implements Runnable {
    final Radio85037 radio;
    
    BlinkTask(Radio85037 radio) {
        this.radio = radio;
    }
    
    @Override
    public void run() {
        // Does nothing until the time text view exists.
        if(radio.currentTimeText != null) {
            if(radio.blinkVisible) {
                radio.currentTimeText.setVisibility(View.VISIBLE);
            }
            else {
                radio.currentTimeText.setVisibility(View.INVISIBLE);
            }
            // The flag flips on every run, so repeated posts alternate visible and invisible.
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
