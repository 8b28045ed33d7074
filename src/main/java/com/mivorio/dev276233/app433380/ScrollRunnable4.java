/*
 * Restores a ScrollView's vertical offset to the Radio90064 screen's saved scrollY, always at
 * horizontal offset 0.
 */
package com.mivorio.dev276233.app433380;

import android.widget.ScrollView;

final class ScrollRunnable4 implements Runnable {
    ScrollRunnable4(Radio90064 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.scrollY);
    }

    final Radio90064 radio;
    final ScrollView scrollView;
}
