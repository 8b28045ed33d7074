/*
 * Toggles the Radio85035 current-time view between visible and invisible on each run, so running
 * it repeatedly makes the label blink.
 */
package com.mivorio.dev276233.app433380;

import android.view.View;

final class AltBlinkRunnable2 implements Runnable {

    //region Constructors

    AltBlinkRunnable2(Radio85035 radio) {
        this.radio = radio;
    }

    //endregion

    //region Runnable

    @Override
    public final void run() {
        if (radio.timeCurrent != null) {
            if (radio.flag == true) {
                radio.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrent.setVisibility(View.INVISIBLE);
            }
            // The flag flips only when the view exists, so a missing view leaves the blink phase
            // unchanged.
            radio.flag = !radio.flag;
        }
    }

    //endregion

    //region Properties

    final Radio85035 radio;

    //endregion

}
