/*
 * Refreshes the playback position once per run. It sets the seek bar when one exists and always
 * sets the elapsed-time text. While the service is playing it reposts positionUpdater one second
 * later, so the loop ends by itself once playback stops. Nothing happens while audioService is
 * null.
 */
package com.mivorio.dev276233.app433380;

final class ProgressUpdateRunnable6
    implements Runnable
{

    public final void run()
    {
        if(radio.audioService != null)
        {
            if(radio.seekBar != null)
            {
                int j = radio.audioService.getPosition();
                // A position of -1 still goes to setProgress, but the text falls back to 0:00
                // instead of a formatted duration.
                if(j != -1)
                {
                    radio.seekBar.setProgress(j);
                    radio.setTimeText(TimeFormat.formatDuration(j));
                } else
                {
                    radio.seekBar.setProgress(j);
                    radio.setTimeText("0:00");
                }
                if(radio.audioService.isPlaying())
                {
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
                }
            } else
            {
                int i = radio.audioService.getPosition();
                if(i != -1)
                {
                    radio.setTimeText(TimeFormat.formatDuration(i));
                } else
                {
                    radio.setTimeText("0:00");
                }
                if(radio.audioService.isPlaying())
                {
                    // Without a seek bar, the next run is posted on timeCurrentView instead.
                    radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
                    return;
                }
            }
        }
    }

    ProgressUpdateRunnable6(Radio90060 radio90060)
    {
        radio = radio90060;
    }

    final Radio90060 radio;
}
