package com.mivorio.dev276233.app433380;

import android.view.View;

/**
 * Toggles the visibility of the current time view.
 */
final class BlinkIndicatorRunnable implements Runnable {
    final Radio85021 radio;

    BlinkIndicatorRunnable(Radio85021 parent) {
        this.radio = parent;
    }

    /**
     * Each run flips visibility: visible when pendingPlay is true, then the flag inverts.
     * Does nothing without a view, and never reschedules itself.
     */
    @Override
    public void run() {
        if (radio.timeCurrentView != null) {
            if (radio.pendingPlay) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            radio.pendingPlay = !radio.pendingPlay;
        }
    }

}
