/*
 * Keeps Radio90067's seek bar and current time text in step with the audio service's playback
 * position, one tick per run. Each run reads the position, pushes it to the bar and the text, and
 * then asks the service whether it still plays to decide on a repost. All state lives on the page,
 * and this object keeps only a reference to it.
 */
package com.mivorio.dev276233.app433380;

/**
 * Refreshes the position on each run and reposts itself every 1000 ms only while playing. Once
 * playback stops, the cycle ends.
 */
final class PositionRunnable implements Runnable {
    /**
     * The page's audioService, seekBar, currentTimeView and positionRunnable are read fresh on
     * every run, so views or a service set later are picked up on the next tick.
     */
    final Radio90067 radio;
    
    PositionRunnable(Radio90067 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void run() {
        // With no service bound, the run does nothing and posts nothing, so the chain ends here.
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // A position of -1 means none is known, and the time then reads "0:00".
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setCurrentTimeText(TimeFormat.formatDuration(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setCurrentTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // The page's positionRunnable field is posted, not this instance, so the next
                    // tick runs whatever object that field holds at this moment.
                    radio.seekBar.postDelayed(radio.positionRunnable, 1000L);
                }
            } else {
                // Without a seek bar, the repost goes through the time view instead.
                int position = radio.audioService.getPosition();
                if (position != -1)
                    radio.setCurrentTimeText(TimeFormat.formatDuration(position));
                else
                    radio.setCurrentTimeText("0:00");
                if (radio.audioService.isPlaying())
                    radio.currentTimeView.postDelayed(radio.positionRunnable, 1000L);
            }
        }
    }
}
