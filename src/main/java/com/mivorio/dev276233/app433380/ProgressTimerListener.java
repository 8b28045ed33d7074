/*
 * Flips the visibility of Radio85020's timeCurrentView on each call and relies on its caller to
 * run it repeatedly.
 */
package com.mivorio.dev276233.app433380;

import android.view.View;

/**
 * Blinks Radio85020's elapsed time while the track is paused: each run flips the view between
 * visible and invisible. Does nothing before the view is looked up, and never reschedules itself.
 */
final class ProgressTimerListener implements Runnable {
    final Radio85020 radio;

    ProgressTimerListener(Radio85020 parent) {
        this.radio = parent;
    }

    @Override
    public void run() {
        if (radio.timeCurrentView != null) {
            // Only exactly VISIBLE turns invisible. INVISIBLE and GONE both come back as VISIBLE.
            if (radio.timeCurrentView.getVisibility() == View.VISIBLE) {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            }
        }
    }
}
