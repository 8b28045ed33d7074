/*
 * Flips the Radio90059 elapsed-time view between visible and invisible on each run, keeping the
 * blink phase in the autoPlay flag.
 */
package com.mivorio.dev276233.app433380;

import android.view.View;

final class Radio90059BlinkTask implements Runnable {

  final Radio90059 radio;

  Radio90059BlinkTask(Radio90059 radio) {
    this.radio = radio;
  }

  public final void run() {
    // No view means no change, and the flag is not flipped either.
    if (radio.timeCurrentView != null) {
      if (radio.autoPlay) {
        radio.timeCurrentView.setVisibility(View.VISIBLE);
      } else {
        radio.timeCurrentView.setVisibility(View.INVISIBLE);
      }
      radio.autoPlay = !radio.autoPlay;
    }
  }
}
