/*
 * Makes the current time view blink: each run shows or hides it according to
 * radio.restoredFromState, then inverts that flag, so successive runs alternate.
 */
package com.mivorio.dev276233.app433380;

import android.view.View;

/**
 * Toggles the visibility of the current time view on each run.
 */
final class BlinkRunnable5 implements Runnable {

    final Radio85039 radio;

    BlinkRunnable5(Radio85039 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // With a null view the flag is not flipped, so the phase resumes where it left off.
        if (radio.currentTimeView != null) {
            if (radio.restoredFromState) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            }
            else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }

            radio.restoredFromState = !radio.restoredFromState;
        }
    }

}
