/*
 * Alternates the time view of a Radio90065 screen between shown and hidden, reusing the screen's
 * fetchingInfo flag as the blink phase: true shows the view and flips the flag to false, and false
 * hides it and flips it to true.
 */
package com.mivorio.dev276233.app433380;

import android.view.View;

final class BlinkRunnable8 implements Runnable {
    BlinkRunnable8(Radio90065 radio) {
        this.radio = radio;
    }

    // Toggles the time view between visible and invisible
    @Override
    public final void run() {
        // With no time view, the flag is left untouched, so the next run that has a view resumes
        // from the same phase.
        if(this.radio.currentTimeView != null) {
            boolean nextState;
            if(this.radio.fetchingInfo) {
                this.radio.currentTimeView.setVisibility(View.VISIBLE);
                nextState = false;
            } else {
                this.radio.currentTimeView.setVisibility(View.INVISIBLE);
                nextState = true;
            }

            this.radio.fetchingInfo = nextState;
        }
    }

    final Radio90065 radio;
}
