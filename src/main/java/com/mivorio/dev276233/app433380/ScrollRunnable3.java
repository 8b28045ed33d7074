/*
 * Scrolls the track-info view to the screen's saved trackInfoScrollY at horizontal offset zero.
 * The value is read when the runnable runs, not when it is built.
 */
package com.mivorio.dev276233.app433380;

import android.widget.ScrollView;

final class ScrollRunnable3
    implements Runnable
{

    ScrollRunnable3(Radio85031 radio, ScrollView scrollView)
    {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio85031 radio;
    final ScrollView scrollView;
}
