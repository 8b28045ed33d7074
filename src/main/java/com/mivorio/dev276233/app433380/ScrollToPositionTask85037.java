/*
 * Runnable that scrolls one ScrollView to Radio85037's trackInfoScrollY.
 */
package com.mivorio.dev276233.app433380;

import android.widget.ScrollView;

final class ScrollToPositionTask85037 implements Runnable {
    /**
     * Both are fixed at construction; the offset itself is looked up on the page each run.
     */
    final Radio85037 radio;
    final ScrollView scrollView;
    
    ScrollToPositionTask85037(Radio85037 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }
    
    @Override
    public void run() {
        // Restores the saved vertical offset; horizontal scroll is always reset to 0.
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
