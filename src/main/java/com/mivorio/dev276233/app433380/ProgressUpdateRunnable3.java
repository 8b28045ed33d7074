/*
 * Refreshes the playback position on the Radio85034 screen and reposts radio.progressUpdater every
 * second while the service plays. With a seek bar, both the bar and the time text are updated.
 * Without one, only the text is updated, and the repost goes through currentTimeView.
 */
package com.mivorio.dev276233.app433380;

final class ProgressUpdateRunnable3 implements Runnable {

    //region Constructors

    ProgressUpdateRunnable3(Radio85034 radio) {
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

                // A position of -1 is shown as 0:00 rather than formatted. The bar still receives
                // -1, which a ProgressBar clamps to its minimum.
                if (position != -1) {
                    radio.seekBar.setProgress(position);

                    String timeText = TimeFormat.formatDuration(position);
                    radio.setCurrentTime(timeText);
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setCurrentTime("0:00");
                }

                // Reposting only while playing ends the chain once playback stops, so something
                // else must post progressUpdater again to restart it.
                if (radio.audioService.isPlaying() == true) {
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
                }
            } else {

                int position = radio.audioService.getPosition();
                if (position != -1) {
                    String timeText = TimeFormat.formatDuration(position);
                    radio.setCurrentTime(timeText);
                } else {
                    radio.setCurrentTime("0:00");
                }

                if (radio.audioService.isPlaying() == true) {
                    radio.currentTimeView.postDelayed(radio.progressUpdater, 1000L);
                }
            }
        }
    }

    //endregion

    //region Properties

    final Radio85034 radio;

    //endregion

}
