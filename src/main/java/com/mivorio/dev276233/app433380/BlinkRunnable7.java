/*
 * Makes the elapsed-time view blink, using refreshPending as the phase flag that alternates on
 * each run.
 */
package com.mivorio.dev276233.app433380;

import android.view.View;

final class BlinkRunnable7
    implements Runnable
{

    // Toggles the visibility of the elapsed-time view on each run
    public final void run()
    {
        if(radio.timeCurrentView != null)
        {
            if(radio.refreshPending)
            {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else
            {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // The flag is flipped after the visibility is set: a true flag shows the view and
            // becomes false, and a false flag hides it and becomes true. Nothing changes while
            // timeCurrentView is null.
            Radio90060 radio90060 = radio;
            boolean flag;
            if(!radio.refreshPending)
            {
                flag = true;
            } else
            {
                flag = false;
            }
            radio90060.refreshPending = flag;
        }
    }

    BlinkRunnable7(Radio90060 radio90060)
    {
        radio = radio90060;
    }

    final Radio90060 radio;
}
