/*
 * Each run flips the current-time view between visible and invisible, using optionFlag as the
 * phase, so repeated posts make it blink. While the view is null, nothing changes and the flag is
 * not flipped.
 */
package com.mivorio.dev276233.app433380;

import android.view.View;

final class Radio90067BlinkRunnable implements Runnable {
    final Radio90067 radio;
    
    Radio90067BlinkRunnable(Radio90067 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            if (radio.optionFlag)
                radio.currentTimeView.setVisibility(View.VISIBLE);
            else
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            // Flipped after use: a true flag shows the view now and makes the next run hide it.
            radio.optionFlag = !radio.optionFlag;
        }
    }
}
