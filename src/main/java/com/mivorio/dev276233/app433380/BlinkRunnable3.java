package com.mivorio.dev276233.app433380;

final class BlinkRunnable3 implements Runnable
{

    BlinkRunnable3(Radio85031 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        // Each run shows currentTimeView (VISIBLE) or hides it while keeping its space
        // (INVISIBLE), going by dialogShown. Then it flips the flag, so repeated runs make the
        // view blink.
        if(radio.currentTimeView != null)
        {
            if(radio.dialogShown)
            {
                radio.currentTimeView.setVisibility(0);
            } else
            {
                radio.currentTimeView.setVisibility(4);
            }
            boolean toggled;
            if(!radio.dialogShown)
            {
                toggled = true;
            } else
            {
                toggled = false;
            }
            radio.dialogShown = toggled;
        }
    }

    final Radio85031 radio;
}
