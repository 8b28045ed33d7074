/*
 * Runnable tying one ScrollView to Radio90068. Each run applies the page's current
 * trackInfoScrollY.
 */
package com.mivorio.dev276233.app433380;

import android.widget.ScrollView;

/**
 * Restores the saved vertical offset trackInfoScrollY. Horizontal scroll is always reset to 0.
 */
final class ScrollToEndRunnable implements Runnable {
    /**
     * The page is kept rather than its offset, so later changes to trackInfoScrollY are honoured.
     */
    final Radio90068 radio;
    final ScrollView scrollView;
    
    ScrollToEndRunnable(Radio90068 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }
    
    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
