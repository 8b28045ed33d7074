/*
 * Scrolls the given ScrollView to Radio85042's saved trackInfoScrollY, keeping x at 0; a saved
 * value of 0 shows the top.
 */
package com.mivorio.dev276233.app433380;

import android.widget.ScrollView;

final class ScrollToPositionRunnable6 implements Runnable {

    final Radio85042 radio;
    final ScrollView scrollView;

    ScrollToPositionRunnable6(Radio85042 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
