/*
 * Toggles the current-time view of Radio90069 between visible and invisible, using updatePending
 * as the blink phase. Each run flips once and never reposts itself.
 */
package com.mivorio.dev276233.app433380;

import android.view.View;

final class BlinkRunnable9 implements Runnable {
    final Radio90069 radio;

    BlinkRunnable9(Radio90069 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.timeCurrentView != null) {
            if (radio.updatePending) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // Flipping after the set means a run that showed the view leaves the flag false, so
            // the next run hides it.
            radio.updatePending = !radio.updatePending;
        }
    }
}
