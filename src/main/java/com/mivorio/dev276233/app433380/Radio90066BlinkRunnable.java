package com.mivorio.dev276233.app433380;

import android.view.View;

/**
 * Toggles the current time view once per run and does not repost itself.
 */
final class Radio90066BlinkRunnable implements Runnable {
    final Radio90066 radio;
    
    Radio90066BlinkRunnable(Radio90066 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            // The flag is read before it flips, so visibility follows the old value.
            if (radio.blinkVisible)
                radio.currentTimeView.setVisibility(View.VISIBLE);
            else
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
