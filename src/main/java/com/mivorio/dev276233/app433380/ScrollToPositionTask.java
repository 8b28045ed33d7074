/*
 * Scrolls the given ScrollView vertically to the Radio85024 screen's saved scrollY, with x fixed
 * at 0.
 */
package com.mivorio.dev276233.app433380;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {
  final Radio85024 radio;
  final ScrollView view;

  ScrollToPositionTask(Radio85024 radio, ScrollView view) {
    this.radio = radio;
    this.view = view;
  }

  @Override
  public final void run() {
    this.view.scrollTo(0, this.radio.scrollY);
  }
}
