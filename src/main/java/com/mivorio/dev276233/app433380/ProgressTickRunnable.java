/*
 * Reads the audio service's position on each run and sets Radio85020's seek bar to it. The time
 * text goes through the page's static updateElapsedTime and formatTime helpers.
 */
package com.mivorio.dev276233.app433380;

/**
 * Updates Radio85020's seek bar and elapsed time from the service's position.
 */
final class ProgressTickRunnable implements Runnable {
    final Radio85020 radio;

    ProgressTickRunnable(Radio85020 parent) {
        this.radio = parent;
    }

    /**
     * A position of -1 shows "0:00". The runnable reposts itself every 1000 ms only while
     * playing, so pausing or stopping ends the cycle.
     */
    @Override
    public void run() {
        if (radio.audioService != null) {
            // The position is read once, so the bar and the text show the same value.
            int position = radio.audioService.getPosition();
            if (radio.seekBar != null) {
                radio.seekBar.setProgress(position);
            }
            if (position != -1) {
                Radio85020.updateElapsedTime(radio, Radio85020.formatTime(position));
            } else {
                Radio85020.updateElapsedTime(radio, "0:00");
            }
            // Only timeCurrentView carries the repost. With a seek bar but no time view, the chain
            // ends after this run even while the service plays.
            if (radio.audioService.isPlaying() && radio.timeCurrentView != null) {
                // progressTicker is read from the page, so the chain goes on with whatever
                // runnable that field holds.
                radio.timeCurrentView.postDelayed(radio.progressTicker, 1000);
            }
        }
    }
}
