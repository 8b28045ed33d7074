package com.mivorio.dev276233.app433380;

final class BlinkRunnable22 implements Runnable
{

    BlinkRunnable22(Radio85032 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        // Each run shows currentTimeView (VISIBLE) or hides it while keeping its space
        // (INVISIBLE), going by restartAllowed. Then it flips the flag, so repeated runs make the
        // view blink.
        if(radio.currentTimeView != null)
        {
            if(radio.restartAllowed)
            {
                radio.currentTimeView.setVisibility(0);
            } else
            {
                radio.currentTimeView.setVisibility(4);
            }
            boolean toggled;
            if(!radio.restartAllowed)
            {
                toggled = true;
            } else
            {
                toggled = false;
            }
            radio.restartAllowed = toggled;
        }
    }

    final Radio85032 radio;
}
