/*
 * Makes Radio90068's current time view blink. Each run sets the view's visibility from the page's
 * stopRequested flag and then inverts the flag, so successive runs alternate between visible and
 * invisible.
 */
package com.mivorio.dev276233.app433380;

import android.view.View;

/**
 * Toggles the current time view once per run and does not repost itself.
 */
final class ProgressCallback implements Runnable {
    final Radio90068 radio;
    
    ProgressCallback(Radio90068 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void run() {
        // Without the view, the flag is left untouched as well.
        if (radio.currentTimeView != null) {
            // stopRequested is read before it flips, so visibility follows the old value.
            if (radio.stopRequested)
                radio.currentTimeView.setVisibility(View.VISIBLE);
            else
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            // Example: with stopRequested false, the view goes invisible and the flag becomes
            // true, so the next run makes the view visible again.
            radio.stopRequested = !radio.stopRequested;
        }
    }
}
