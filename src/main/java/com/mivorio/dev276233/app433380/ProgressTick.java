/*
 * Blinks Radio90066's time view by inverting the view's current visibility on each run, so the
 * view itself carries the blink state.
 */
package com.mivorio.dev276233.app433380;

import android.view.View;

/**
 * Toggles the current time view once per run and does not repost itself.
 */
final class ProgressTick implements Runnable {
    final Radio90066 radio;
    
    ProgressTick(Radio90066 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void run() {
        // A null view is skipped, so runs made before the view exists have no effect.
        if (radio.timeView != null) {
            // The page keeps no blink flag, so the view's own visibility is flipped.
            if (radio.timeView.getVisibility() != View.VISIBLE)
                radio.timeView.setVisibility(View.VISIBLE);
            else
                radio.timeView.setVisibility(View.INVISIBLE);
        }
    }
}
