/*
 * Ticks Radio85031's elapsed time display from the audio service. Each run reads the position,
 * sets the seek bar and the elapsed label, and while the service plays, posts the page's
 * positionUpdater field again after 1000 ms. The two branches differ only in whether the bar
 * exists and which view carries the post. The service and views are shared page state, read fresh
 * on every tick.
 */
package com.mivorio.dev276233.app433380;

final class PositionUpdater
    implements Runnable
{

    /**
     * Holds only the page. The views, the service and the next runnable to post are all read from
     * it on each run.
     */
    PositionUpdater(Radio85031 radio)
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
                    // For a real position, setElapsedTime receives the text that
                    // TimeFormat.formatDuration built from it.
                    radio.setElapsedTime(TimeFormat.formatDuration(position));
                } else
                {
                    radio.seekBar.setProgress(position);
                    radio.setElapsedTime("0:00");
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
                int position = radio.audioService.getPosition();
                if(position != -1)
                {
                    radio.setElapsedTime(TimeFormat.formatDuration(position));
                } else
                {
                    radio.setElapsedTime("0:00");
                }
                if(radio.audioService.isPlaying())
                {
                    // The page's positionUpdater field is posted rather than this, so replacing
                    // that field switches which runnable the chain continues with.
                    radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
                    return;
                }
            }
        }
    }

    /**
     * Final and set once in the constructor, so one updater always serves the same page.
     */
    final Radio85031 radio;
}
