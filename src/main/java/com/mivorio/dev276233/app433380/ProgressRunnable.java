/*
 * Ticks Radio85032's current time display from the audio service. Each run reads the position,
 * sets the seek bar and the time label, and while the service plays, posts the page's
 * progressRunnable field again after 1000 ms. The branches differ only in whether a seek bar
 * exists and which view carries the repost. All state is read from the page on every tick.
 */
package com.mivorio.dev276233.app433380;

final class ProgressRunnable
    implements Runnable
{

    /**
     * Holds only the page. Service, views and the runnable to repost are looked up on it at each
     * run.
     */
    ProgressRunnable(Radio85032 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        // Updates current time and reposts itself every 1000 ms only while isPlaying. A pause or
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
                    // For any known position, setCurrentTime gets the text that
                    // TimeFormat.formatDuration built from it.
                    radio.setCurrentTime(TimeFormat.formatDuration(position));
                } else
                {
                    radio.seekBar.setProgress(position);
                    radio.setCurrentTime("0:00");
                }
                if(radio.audioService.isPlaying())
                {
                    // The repost goes through whichever view exists, the seek bar here.
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
                    return;
                }
            } else
            {
                // With no seek bar, currentTimeView must be non-null for the repost below.
                int position = radio.audioService.getPosition();
                if(position != -1)
                {
                    radio.setCurrentTime(TimeFormat.formatDuration(position));
                } else
                {
                    radio.setCurrentTime("0:00");
                }
                if(radio.audioService.isPlaying())
                {
                    // The page's progressRunnable field is posted, not this instance, so whatever
                    // object that field holds runs the next tick.
                    radio.currentTimeView.postDelayed(radio.progressRunnable, 1000L);
                    return;
                }
            }
        }
    }

    /**
     * Final and set once, so this runnable always serves the same page.
     */
    final Radio85032 radio;
}
