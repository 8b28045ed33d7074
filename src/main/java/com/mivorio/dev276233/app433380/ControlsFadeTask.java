/*
 * Holds only the page reference, and each run reads and writes the page's timeCurrentView and
 * hasPendingAction. The time between runs is set by whatever schedules it.
 */
package com.mivorio.dev276233.app433380;

import android.view.View;

/**
 * Blink callback of Radio85033's controlsFader: each run shows or hides the elapsed time, going by
 * hasPendingAction, then flips the flag, so repeated runs make the time blink while paused.
 */
final class ControlsFadeTask implements Runnable {

    ControlsFadeTask(Radio85033 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Without a time view nothing changes, and the flag is not flipped either.
        if (radio.timeCurrentView != null) {
            if (radio.hasPendingAction) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // Trace: a true flag shows the view and becomes false, then the next run hides it and
            // sets the flag true again.
            radio.hasPendingAction = !radio.hasPendingAction;
        }
    }

    final Radio85033 radio;
}
