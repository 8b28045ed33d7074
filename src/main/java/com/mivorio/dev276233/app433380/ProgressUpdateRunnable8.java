/*
 * Writes the audio service's current position into the Radio90065 screen's seek bar and time text.
 * A position of -1 shows as 0:00, while the seek bar is still set to -1. While the service reports
 * playing, it reposts radio.timeUpdater after 1000 ms on the seek bar, or on currentTimeView when
 * there is no seek bar. The chain therefore ends by itself once playback pauses or stops.
 */
package com.mivorio.dev276233.app433380;

final class ProgressUpdateRunnable8 implements Runnable {
    ProgressUpdateRunnable8(Radio90065 radio) {
        this.radio = radio;
    }

    // Shows the playback position and reschedules itself every second while playing
    @Override
    public final void run() {
        // Without a bound service nothing is updated and nothing is reposted, which ends the
        // chain.
        if(this.radio.audioService != null) {
            if(this.radio.seekBar != null) {
                int position = this.radio.audioService.getPosition();
                if(position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText(TimeFormat.formatDuration(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText("0:00");
                }

                if(this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.timeUpdater, 1000L);
                }
            } else {
                int position = this.radio.audioService.getPosition();
                if(position != -1) {
                    this.radio.setTimeText(TimeFormat.formatDuration(position));
                } else {
                    this.radio.setTimeText("0:00");
                }

                if(this.radio.audioService.isPlaying()) {
                    this.radio.currentTimeView.postDelayed(this.radio.timeUpdater, 1000L);
                }
            }
        }
    }

    final Radio90065 radio;
}
