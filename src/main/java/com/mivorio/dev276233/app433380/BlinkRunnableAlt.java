/*
 * Toggles the current-time view of Radio90070 between visible and invisible, using inTransition as
 * the blink phase. Each run flips once and never reposts itself.
 */
package com.mivorio.dev276233.app433380;

import android.view.View;

final class BlinkRunnableAlt implements Runnable {
    final Radio90070 radio;

    BlinkRunnableAlt(Radio90070 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.currentTimeView != null) {
            if (radio.inTransition) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // Flipping after the set means a run that showed the view leaves the flag false, so
            // the next run hides it.
            radio.inTransition = !radio.inTransition;
        }
    }
}
