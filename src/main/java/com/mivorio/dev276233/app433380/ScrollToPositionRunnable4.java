/*
 * Scrolls the given ScrollView to the vertical offset saved in radio.trackInfoScrollY, with a
 * horizontal offset of 0.
 */
package com.mivorio.dev276233.app433380;

import android.widget.ScrollView;

final class ScrollToPositionRunnable4 implements Runnable {

    //region Constructors

    ScrollToPositionRunnable4(Radio85034 radio, ScrollView scrollView) {
        this.radio = radio;
        this.view = scrollView;
    }

    //endregion

    //region Runnable

    @Override
    public final void run() {
        // The offset is read at run time rather than at construction, so later changes to
        // trackInfoScrollY take effect.
        view.scrollTo(0, radio.trackInfoScrollY);
    }

    //endregion

    //region Properties

    final Radio85034 radio;

    final ScrollView view;

    //endregion

}
