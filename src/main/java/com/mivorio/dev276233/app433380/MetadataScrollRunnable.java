/*
 * Scrolls the given ScrollView to the vertical offset saved in Radio90060's trackInfoScrollY, with
 * x fixed at 0, each time it runs.
 */
package com.mivorio.dev276233.app433380;

import android.widget.ScrollView;

final class MetadataScrollRunnable
    implements Runnable
{

    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    MetadataScrollRunnable(Radio90060 radio90060, ScrollView scrollview)
    {
        radio = radio90060;
        scrollView = scrollview;
    }

    final ScrollView scrollView;
    final Radio90060 radio;
}
