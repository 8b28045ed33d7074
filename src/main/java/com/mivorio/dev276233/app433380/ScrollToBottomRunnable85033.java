/*
 * Runnable that scrolls one ScrollView to Radio85033's trackInfoScrollY, with the offset read at
 * run time.
 */
package com.mivorio.dev276233.app433380;

import android.widget.ScrollView;

/**
 * Puts Radio85033's track info back at its saved scroll offset once the dialog is laid out.
 */
final class ScrollToBottomRunnable85033 implements Runnable {

    ScrollToBottomRunnable85033(Radio85033 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public final void run() {
        // Only the saved vertical offset is restored; the horizontal scroll is always 0.
        view.scrollTo(0, radio.trackInfoScrollY);
    }

    /**
     * Only the page is stored, not its offset, so a value updated after construction still takes
     * effect.
     */
    final Radio85033 radio;
    final ScrollView view;
}
