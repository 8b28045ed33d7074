/*
 * Scrolls the given ScrollView to the Radio85023 screen's saved trackInfoScrollY, with the
 * horizontal offset kept at zero, each time it runs.
 */
package com.mivorio.dev276233.app433380;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {
  final Radio85023 radio;
  final ScrollView view;

  ScrollToPositionRunnable2(Radio85023 radio, ScrollView view) {
    this.radio = radio;
    this.view = view;
  }

  @Override
  public final void run() {
    this.view.scrollTo(0, this.radio.trackInfoScrollY);
  }
}
