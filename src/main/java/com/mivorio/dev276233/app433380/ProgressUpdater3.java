package com.mivorio.dev276233.app433380;

final class ProgressUpdater3
    implements Runnable
{

    ProgressUpdater3(Radio85031 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        // Updates elapsed time and reposts itself every 1000 ms only while isPlaying. A pause or
        // stop ends the loop until it is posted again.
        if(radio.audioService != null)
        {
            if(radio.seekBar != null)
            {
                int position = radio.audioService.getPosition();
                // -1 means no position. The bar still receives -1, but the label shows 0:00.
                if(position != -1)
                {
                    radio.seekBar.setProgress(position);
                    Radio85031.setElapsedTime(radio, Radio85031.formatTime(position));
                } else
                {
                    radio.seekBar.setProgress(position);
                    Radio85031.setElapsedTime(radio, "0:00");
                }
                if(radio.audioService.isPlaying())
                {
                    // The repost goes through whichever view exists, the seek bar here.
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
                    return;
                }
            } else
            {
                // With no seek bar, currentTimeView must be non-null for the repost below.
                Radio85031.logServiceState();
                int position = radio.audioService.getPosition();
                if(position != -1)
                {
                    Radio85031.setElapsedTime(radio, Radio85031.formatTime(position));
                } else
                {
                    Radio85031.setElapsedTime(radio, "0:00");
                }
                if(radio.audioService.isPlaying())
                {
                    radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
                    return;
                }
            }
        }
    }

    final Radio85031 radio;
}
