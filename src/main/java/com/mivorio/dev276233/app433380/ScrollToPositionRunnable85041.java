/*
 * Moves the view to horizontal 0 and vertical radio.scrollY, taking the offset at run time, not at
 * construction.
 */
package com.mivorio.dev276233.app433380;

import android.widget.ScrollView;

final class ScrollToPositionRunnable85041 implements Runnable {
    final Radio85041 radio;
    final ScrollView view;

    ScrollToPositionRunnable85041(Radio85041 radio, ScrollView scrollView) {
        this.radio = radio;
        view = scrollView;
    }

    public final void run() {
        view.scrollTo(0, radio.scrollY);
    }
}
