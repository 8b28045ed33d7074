/*
 * Runnable that applies the owner's trackInfoScrollY to one ScrollView. The offset is read when
 * run executes, so it reflects the latest saved value rather than the one at construction.
 */
package com.mivorio.dev276233.app433380;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll offset of the given view. The horizontal offset stays 0.
 */
final class Radio90070ScrollRestoreRunnable implements Runnable {
    final Radio90070 radio;
    final ScrollView scrollView;

    Radio90070ScrollRestoreRunnable(Radio90070 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
