/*
 * Flips Radio85042's current-time view between visible and invisible on each run, which makes it
 * blink; run does not repost itself, so a caller must schedule it again for every toggle.
 */
package com.mivorio.dev276233.app433380;

import android.view.View;

final class BlinkRunnable6 implements Runnable {

    final Radio85042 radio;

    BlinkRunnable6(Radio85042 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            if (radio.currentTimeView.getVisibility() != View.VISIBLE) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
        }
   }
}
