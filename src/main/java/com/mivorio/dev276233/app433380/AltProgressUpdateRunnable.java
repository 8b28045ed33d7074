package com.mivorio.dev276233.app433380;

/**
 * Updates the position display and reposts radio.progressRunnable every second while the service
 * plays. Once playback stops, the chain ends until it is posted again.
 */
final class AltProgressUpdateRunnable implements Runnable {

    //region Constructors

    AltProgressUpdateRunnable(Radio85035 radio) {
        this.radio = radio;
    }

    //endregion

    //region Runnable

    @Override
    public final void run() {
        if (radio.audioService != null) {
            // Update the progress bar and label using the current position.
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();

                // A position of -1 means none is available, and the label then shows 0:00.
                if (position != -1) {
                    radio.seekBar.setProgress(position);

                    String timeText = TimeFormat.formatDuration(position);
                    radio.setCurrentTimeText(timeText);
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setCurrentTimeText("0:00");
                }

                if (radio.audioService.isPlaying() == true) {
                    // No repost while paused or stopped, so the timer stops by itself.
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
                }
            } else {
                // Without a seek bar only the text label is updated, and currentTimeView must be
                // non-null for the repost below.

                int position = radio.audioService.getPosition();
                if (position != -1) {
                    String timeText = TimeFormat.formatDuration(position);
                    radio.setCurrentTimeText(timeText);
                } else {
                    radio.setCurrentTimeText("0:00");
                }

                if (radio.audioService.isPlaying() == true) {
                    radio.timeCurrent.postDelayed(radio.progressRunnable, 1000L);
                }
            }
        }
    }

    //endregion

    //region Properties

    final Radio85035 radio;

    //endregion

}
