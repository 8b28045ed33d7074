/*
 * Makes the radio screen's current-time view blink: each run shows or hides it according to the
 * playbackRequested flag, then flips the flag, so successive runs go visible, invisible, visible.
 */
package com.mivorio.dev276233.app433380;

import android.view.View;

final class BlinkRunnable2 implements Runnable {
    final Radio85025 radio;

    BlinkRunnable2(Radio85025 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // With no view nothing is toggled and the flag keeps its phase.
        if (this.radio.currentTimeView != null) {
            if (this.radio.playbackRequested) {
                this.radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.radio.playbackRequested = !this.radio.playbackRequested;
        }
    }
}
