/*
 * Flips the activity's elapsed-time view between visible and invisible on each run, keeping the
 * blink phase in its resumed flag.
 */
package com.mivorio.dev276233.app433380;

import android.view.View;

final class Radio85043BlinkTask implements Runnable {

  final Radio85043 radio;

  Radio85043BlinkTask(Radio85043 radio) {
    this.radio = radio;
  }

  public final void run() {
    // No view means no change, and the flag is not flipped either.
    if (radio.currentTimeView != null) {
      if (radio.resumed) {
        radio.currentTimeView.setVisibility(View.VISIBLE);
      } else {
        radio.currentTimeView.setVisibility(View.INVISIBLE);
      }
      radio.resumed = !radio.resumed;
    }
  }
}
