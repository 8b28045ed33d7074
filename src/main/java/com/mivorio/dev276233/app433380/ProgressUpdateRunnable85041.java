/*
 * Updates the Radio85041 time display from the audio service's position. It schedules
 * radio.progressUpdater again after 1000 ms only while the service reports playing, so the updates
 * stop once playback ends. A null audio service makes the run a no-op.
 */
package com.mivorio.dev276233.app433380;

final class ProgressUpdateRunnable85041 implements Runnable {
    final Radio85041 radio;

    ProgressUpdateRunnable85041(Radio85041 radio) {
        this.radio = radio;
    }

    public final void run() {
        if (radio.audioService != null) {
            int pos;
            // The seek bar, when present, carries the repost. Otherwise currentTimeView carries it
            // and must not be null.
            if (radio.seekBar != null) {
                pos = radio.audioService.getPosition();
                if (pos != -1) {
                    radio.seekBar.setProgress(pos);
                    radio.setCurrentTime(TimeFormat.formatDuration(pos));
                } else {
                    // -1 still reaches setProgress unchanged, but the text is set to 0:00.
                    radio.seekBar.setProgress(pos);
                    radio.setCurrentTime("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000);
                }
            } else {
                pos = radio.audioService.getPosition();
                if (pos != -1) {
                    radio.setCurrentTime(TimeFormat.formatDuration(pos));
                } else {
                    radio.setCurrentTime("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.currentTimeView.postDelayed(radio.progressUpdater, 1000);
                }
            }
        }
    }
}
