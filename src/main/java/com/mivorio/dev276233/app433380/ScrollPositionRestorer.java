/*
 * Runnable that holds a Radio85038 page and a ScrollView, and scrolls that view to the page's
 * trackInfoScrollY each time it runs.
 */
package com.mivorio.dev276233.app433380;

import android.widget.ScrollView;

/**
 * Restores the saved scroll position of the track info dialog's ScrollView.
 */
final class ScrollPositionRestorer implements Runnable {

    /**
     * Both references are fixed at construction, so every run scrolls the same view.
     */
    final Radio85038 radio;
    final ScrollView scrollView;

    ScrollPositionRestorer(Radio85038 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // Only the vertical offset is restored; x always goes to 0. trackInfoScrollY is read when
        // this runs.
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

}
