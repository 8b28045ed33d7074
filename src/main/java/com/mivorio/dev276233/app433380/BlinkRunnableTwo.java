/*
 * Makes the Radio85026 screen's current-time view blink: each run shows or hides it according to
 * hasPendingUpdate, then flips that flag, so successive runs alternate visible and invisible.
 */
package com.mivorio.dev276233.app433380;

import android.view.View;

final class BlinkRunnableTwo implements Runnable {
    final Radio85026 radio;

    BlinkRunnableTwo(Radio85026 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // With no view nothing is toggled and the flag keeps its phase.
        if (this.radio.currentTimeView != null) {
            if (this.radio.hasPendingUpdate) {
                this.radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.radio.hasPendingUpdate = !this.radio.hasPendingUpdate;
        }
    }
}
