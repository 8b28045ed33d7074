/*
 * Drives Radio85036's position display. Each run copies the audio service's position to the seek
 * bar and the current time text. While the service plays, the page's positionUpdater is queued
 * again through the seek bar or, when there is none, through currentTimeView. All state lives on
 * the page, and this object holds only the page reference.
 */
package com.mivorio.dev276233.app433380;

/**
 * Shows the service position and reposts itself every 1000 ms while playing. Without a seek bar it
 * updates only the time text.
 */
final class PositionUpdateRunnable85036 implements Runnable {
        /**
         * Only the page is kept. Its service, views and positionUpdater field are looked up again
         * on every run.
         */
        final Radio85036 radio;
        
        PositionUpdateRunnable85036(Radio85036 radio) {
            this.radio = radio;
        }
        
        @Override
        public final void run() {
            // A null service skips everything, the repost included, so an unbound page stops the
            // cycle.
            if (radio.audioService != null) {
                if (radio.seekBar != null) {
                    final int position = radio.audioService.getPosition();
                    // A position of -1 is shown as "0:00".
                    if (position != -1) {
                        radio.seekBar.setProgress(position);
                        // For any position other than -1, formatDuration produces the text. The -1
                        // case bypasses it and writes the literal.
                        radio.setCurrentTime(TimeFormat.formatDuration(position));
                    } else {
                        radio.seekBar.setProgress(position);
                        radio.setCurrentTime("0:00");
                    }

                    if (radio.audioService.isPlaying()) {
                        // Rescheduling stops once playback stops, so the updater has to be posted
                        // again to resume.
                        radio.seekBar.postDelayed(radio.positionUpdater, 1000);
                    }
                } else {

                    final int position = radio.audioService.getPosition();
                    if (position != -1) {
                        radio.setCurrentTime(TimeFormat.formatDuration(position));
                    } else {
                        radio.setCurrentTime("0:00");
                    }

                    if (radio.audioService.isPlaying()) {
                        // This branch posts through currentTimeView without checking it, so that
                        // view has to be set whenever the service is playing and there is no seek
                        // bar.
                        radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
                    }
                }
            }
        }
    }
