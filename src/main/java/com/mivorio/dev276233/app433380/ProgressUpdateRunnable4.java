/*
 * Refreshes the shown playback position: the seek bar when there is one, and the current time
 * label in every case. It then reposts radio.progressUpdater after one second while the service is
 * playing. Without an audio service nothing happens.
 */
package com.mivorio.dev276233.app433380;

    /**
     * Updates the progress bar/time display and reschedules itself every 1 second.
     *
     * <p>Stops rescheduling once playback is no longer playing.
     */
    final class ProgressUpdateRunnable4 implements Runnable {

        final Radio85039 radio;

        ProgressUpdateRunnable4(Radio85039 radio) {
            this.radio = radio;
        }

        @Override
        public final void run() {
            if (radio.audioService != null) {
                if (radio.seekBar != null) {
                    int pos = radio.audioService.getPosition();

                    // A position of -1 shows "0:00" on the label, but -1 is still passed to the
                    // seek bar.
                    if (pos != -1) {
                        radio.seekBar.setProgress(pos);
                        radio.setCurrentTimeLabel(TimeFormat.formatDuration(pos));
                    } else {
                        radio.seekBar.setProgress(pos);
                        radio.setCurrentTimeLabel("0:00");
                    }

                    // Reschedule if still playing
                    if (radio.audioService.isPlaying()) {
                        // Reposts the shared progressUpdater field, not this instance. After
                        // playback stops, no further run is queued until something posts it again.
                        radio.seekBar.postDelayed(radio.progressUpdater, 1000);
                    }
                } else {
                    int pos = radio.audioService.getPosition();

                    if (pos != -1) {
                        radio.setCurrentTimeLabel(TimeFormat.formatDuration(pos));
                    } else {
                        radio.setCurrentTimeLabel("0:00");
                    }

                    // Reschedule if still playing
                    if (radio.audioService.isPlaying()) {
                        // currentTimeView is used unchecked here, so it must be non-null whenever
                        // seekBar is null.
                        radio.currentTimeView.postDelayed(radio.progressUpdater, 1000);
                    }
                }
            }
        }

    }
