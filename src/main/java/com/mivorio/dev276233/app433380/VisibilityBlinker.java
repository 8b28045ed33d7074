/*
 * Flips the Radio85024 screen's time view visibility, using trackInfoPending as its stored phase.
 * run never reposts itself.
 */
package com.mivorio.dev276233.app433380;

import android.view.View;

final class VisibilityBlinker implements Runnable {
  final Radio85024 radio;

  VisibilityBlinker(Radio85024 radio) {
    this.radio = radio;
  }

  // Toggles the time view between visible and invisible on each run.
  @Override
  public final void run() {
    // With no time view, the flag is not flipped either.
    if (this.radio.timeView == null) {
      return;
    }

    if (this.radio.trackInfoPending) {
      this.radio.timeView.setVisibility(View.VISIBLE);
    } else {
      this.radio.timeView.setVisibility(View.INVISIBLE);
    }

    this.radio.trackInfoPending = !this.radio.trackInfoPending;
  }
}
