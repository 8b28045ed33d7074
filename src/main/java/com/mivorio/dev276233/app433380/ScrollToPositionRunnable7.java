/*
 * Scrolls the given ScrollView to the vertical offset saved in Radio90059's trackInfoScrollY, with
 * x fixed at 0, each time it runs.
 */
package com.mivorio.dev276233.app433380;

import android.widget.ScrollView;

final class ScrollToPositionRunnable7
    implements Runnable
{

    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    ScrollToPositionRunnable7(Radio90059 radio90059, ScrollView scrollview)
    {
        radio = radio90059;
        scrollView = scrollview;
    }

    final ScrollView scrollView;
    final Radio90059 radio;
}
