/*
 * Scrolls the view to x 0 and to radio.scrollY. The offset is read when the runnable runs, not
 * when it is built.
 */
package com.mivorio.dev276233.app433380;

import android.widget.ScrollView;

final class ScrollToPositionRunnable85040 implements Runnable {
    final Radio85040 radio;
    final ScrollView view;

    ScrollToPositionRunnable85040(Radio85040 radio, ScrollView scrollView) {
        this.radio = radio;
        view = scrollView;
    }

    public final void run() {
        view.scrollTo(0, radio.scrollY);
    }
}
