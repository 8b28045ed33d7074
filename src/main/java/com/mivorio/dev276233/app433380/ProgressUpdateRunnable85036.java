package com.mivorio.dev276233.app433380;

/**
 * Shows the service position and reposts itself every 1000 ms while playing. Without a seek bar it
 * refreshes the controls and updates only the time text.
 */
final class ProgressUpdateRunnable85036 implements Runnable {
        final Radio85036 radio;
        
        ProgressUpdateRunnable85036(Radio85036 radio) {
            this.radio = radio;
        }
        
        @Override
        public final void run() {
            if (radio.audioService != null) {
                if (radio.seekBar != null) {
                    final int position = radio.audioService.getPosition();
                    // A position of -1 is shown as "0:00".
                    if (position != -1) {
                        radio.seekBar.setProgress(position);
                        Radio85036.setCurrentTime(radio, Radio85036.formatTime(position));
                    } else {
                        radio.seekBar.setProgress(position);
                        Radio85036.setCurrentTime(radio, "0:00");
                    }

                    if (radio.audioService.isPlaying()) {
                        // Rescheduling stops once playback stops, so the updater has to be posted
                        // again to resume.
                        radio.seekBar.postDelayed(radio.positionUpdater, 1000);
                    }
                } else {
                    Radio85036.refreshControls();

                    final int position = radio.audioService.getPosition();
                    if (position != -1) {
                        Radio85036.setCurrentTime(radio, Radio85036.formatTime(position));
                    } else {
                        Radio85036.setCurrentTime(radio, "0:00");
                    }

                    if (radio.audioService.isPlaying()) {
                        radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
                    }
                }
            }
        }
    }
