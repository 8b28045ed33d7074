/*
 * Reads the playback position from the audio service, shows it on the seek bar when one exists and
 * always as formatted time text, then reposts timeUpdater after 1000 ms while playing. Without a
 * service nothing happens and nothing is reposted.
 */
package com.mivorio.dev276233.app433380;

/**
 * Updates the progress bar and time clock.
 */
final class ProgressUpdateRunnable implements Runnable {
    final Radio85021 radio;

    ProgressUpdateRunnable(Radio85021 parent) {
        this.radio = parent;
    }

    @Override
    public void run() {
        int value;
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                value = radio.audioService.getPosition();
                // A position of -1 is shown as 0:00, while the seek bar is still given -1.
                if (value != -1) {
                    radio.seekBar.setProgress(value);
                    radio.setTimeText(TimeFormat.formatDuration(value));
                } else {
                    radio.seekBar.setProgress(value);
                    radio.setTimeText("0:00");
                }

                // Reposting happens only while playing; once paused or stopped the chain ends
                // until timeUpdater is posted again.
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.timeUpdater, 1000);
                }
            } else {
                value = radio.audioService.getPosition();
                if (value != -1) {
                    radio.setTimeText(TimeFormat.formatDuration(value));
                } else {
                    radio.setTimeText("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.timeCurrentView.postDelayed(radio.timeUpdater, 1000);
                }
            }
        }
    }
}
