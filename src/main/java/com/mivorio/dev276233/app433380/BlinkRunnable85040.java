package com.mivorio.dev276233.app433380;

import android.view.View;

final class BlinkRunnable85040 implements Runnable {
    final Radio85040 radio;

    BlinkRunnable85040(Radio85040 radio) {
        this.radio = radio;
    }

    /**
     * Toggles the time view between visible and invisible (4 keeps its layout space) on each run.
     * Does nothing without the view.
     */
    public final void run() {
        if (radio.currentTimeView != null) {
            if (radio.currentTimeView.getVisibility() != 0) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
