/*
 * Runnable that scrolls one ScrollView to Radio85032's trackInfoScrollY.
 */
package com.mivorio.dev276233.app433380;

import android.widget.ScrollView;

/**
 * Puts Radio85032's track info back at its saved scroll offset once the dialog is laid out.
 */
final class ScrollRestoreRunnable85032 implements Runnable {

    ScrollRestoreRunnable85032(Radio85032 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public final void run() {
        // Only the saved vertical offset is restored; the horizontal scroll is always 0.
        view.scrollTo(0, radio.trackInfoScrollY);
    }

    /**
     * The page is kept instead of a copied offset, so a trackInfoScrollY changed after
     * construction is the one applied.
     */
    final Radio85032 radio;
    final ScrollView view;
}
