/*
 * Scrolls the given scroll view to the radio screen's saved trackInfoScrollY, with the horizontal
 * offset fixed at zero.
 */
package com.mivorio.dev276233.app433380;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable {
    final Radio85025 radio;
    final ScrollView scrollView;

    ScrollRunnable2(Radio85025 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
