/*
 * Runnable that scrolls the given ScrollView to Radio85043's trackInfoScrollY.
 */
package com.mivorio.dev276233.app433380;

import android.widget.ScrollView;

final class ScrollToDescription implements Runnable {

  final ScrollView scrollView;

  /**
   * The offset is read from this page on every run, never copied into the runnable.
   */
  final Radio85043 radio;

  ScrollToDescription(Radio85043 radio, ScrollView scrollView) {
    this.radio = radio;
    this.scrollView = scrollView;
  }

  /**
   * Restores the saved vertical offset of the info text. Horizontal scroll stays at 0.
   */
  public final void run() {
    scrollView.scrollTo(0, radio.trackInfoScrollY);
  }
}
