/*
 * Each run reads the audio service's position once and fans it out to Radio85033's seek bar and,
 * through setCurrentTime, to its elapsed time text.
 */
package com.mivorio.dev276233.app433380;

/**
 * Shows the service's position on Radio85033's seek bar and elapsed time, and posts itself again
 * a second later while the service plays. Once playback stops, the chain ends until it is posted
 * again.
 */
final class PositionUpdateRunnable implements Runnable {

    PositionUpdateRunnable(Radio85033 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            // The position is read once, before either view is touched, so the bar and the text
            // show the same value for this tick.
            int position = radio.audioService.getPosition();
            // A position of -1 means none is available, and the time then shows 0:00.
            if (radio.seekBar != null) {
                radio.seekBar.setProgress(position);
            }
            if (position != -1) {
                radio.setCurrentTime(TimeFormat.formatDuration(position));
            } else {
                radio.setCurrentTime("0:00");
            }
            if (radio.audioService.isPlaying()) {
                if (radio.seekBar != null) {
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
                } else if (radio.timeCurrentView != null) {
                    radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
                }
            }
        }
    }

    /**
     * The page's fields are read on each run, so a seek bar created later is used without making a
     * new runnable.
     */
    final Radio85033 radio;
}
