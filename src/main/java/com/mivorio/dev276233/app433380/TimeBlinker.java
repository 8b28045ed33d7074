/*
 * Toggles Radio85031's currentTimeView between shown and hidden each time it runs. It reads the
 * view's own visibility instead of keeping a separate phase flag.
 */
package com.mivorio.dev276233.app433380;

import android.view.View;

final class TimeBlinker implements Runnable
{

    TimeBlinker(Radio85031 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        // Each run shows currentTimeView (VISIBLE) or hides it while keeping its space
        // (INVISIBLE), going by its current visibility, so repeated runs make the view blink.
        if(radio.currentTimeView != null)
        {
            // 0 is View.VISIBLE, so a GONE view as well as an INVISIBLE one is made visible.
            if(radio.currentTimeView.getVisibility() != 0)
            {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else
            {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
        }
    }

    final Radio85031 radio;
}
