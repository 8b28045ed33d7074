/*
 * Scrolls the given ScrollView back to the stored vertical offset trackInfoScrollY of Radio90069,
 * with x fixed at 0.
 */
package com.mivorio.dev276233.app433380;

import android.widget.ScrollView;

final class ScrollRunnable5 implements Runnable {
    final Radio90069 radio;
    final ScrollView scrollView;

    ScrollRunnable5(Radio90069 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
