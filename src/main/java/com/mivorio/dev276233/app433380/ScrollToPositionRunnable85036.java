/*
 * Scrolls the given ScrollView to x 0 and Radio85036's trackInfoScrollY, using the value current
 * when run() executes.
 */
package com.mivorio.dev276233.app433380;

import android.widget.ScrollView;

final class ScrollToPositionRunnable85036 implements Runnable {

        final Radio85036 radio;

        final ScrollView scrollView;
        
        ScrollToPositionRunnable85036(Radio85036 radio, ScrollView scrollView) {
            this.radio = radio;
            this.scrollView = scrollView;
        }

        @Override
        public final void run() {
            scrollView.scrollTo(0, radio.trackInfoScrollY);
        }
    }
