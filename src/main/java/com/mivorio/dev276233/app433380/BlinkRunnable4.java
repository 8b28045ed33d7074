/*
 * Toggles the Radio85034 current-time view between visible and invisible on each run, using
 * dialogEnabled as the blink phase.
 */
package com.mivorio.dev276233.app433380;

import android.view.View;

final class BlinkRunnable4 implements Runnable {

    //region Constructors

    BlinkRunnable4(Radio85034 radio) {
        this.radio = radio;
    }

    //endregion

    //region Runnable

    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            if (radio.dialogEnabled == true) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // The flag flips only when the view exists, so a missing view leaves the phase where
            // it was.
            radio.dialogEnabled = !radio.dialogEnabled;
        }
    }

    //endregion

    //region Properties

    final Radio85034 radio;

    //endregion

}
