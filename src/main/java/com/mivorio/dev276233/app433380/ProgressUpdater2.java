/*
 * Updates the radio screen's playback position once per run: it writes the service position to the
 * seek bar if there is one and formats it into the current-time text. While the service is
 * playing, it reposts radio.progressRunnable one second later through the view it updated, so
 * updates repeat until playback stops.
 */
package com.mivorio.dev276233.app433380;

final class ProgressUpdater2 implements Runnable {
    final Radio85025 radio;

    ProgressUpdater2(Radio85025 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // With no audio service nothing is updated or reposted, which ends the repeating updates.
        if (this.radio.audioService != null) {
            int position;
            if (this.radio.seekBar != null) {
                position = this.radio.audioService.getPosition();
                // A position of -1 is shown as 0:00 rather than formatted.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setCurrentTime(TimeFormat.formatDuration(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setCurrentTime("0:00");
                }
                // Reposting only while playing means a pause or stop ends the one-second loop.
                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.progressRunnable, 1000);
                }
                return;
            }
            position = this.radio.audioService.getPosition();
            if (position != -1) {
                this.radio.setCurrentTime(TimeFormat.formatDuration(position));
            } else {
                this.radio.setCurrentTime("0:00");
            }
            if (this.radio.audioService.isPlaying()) {
                this.radio.currentTimeView.postDelayed(this.radio.progressRunnable, 1000);
            }
        }
    }
}
