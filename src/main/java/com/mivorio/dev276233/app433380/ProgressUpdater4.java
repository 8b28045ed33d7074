/*
 * Shows the playback position of Radio90069 in its time text, and on the seek bar when there is
 * one. While the service reports playing, it reposts radio.progressUpdater every 1000 ms through a
 * view's handler. Once playback stops, the chain ends after one final update.
 */
package com.mivorio.dev276233.app433380;

final class ProgressUpdater4 implements Runnable {
    final Radio90069 radio;

    ProgressUpdater4(Radio90069 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.audioService == null) {
            return;
        }

        if (radio.seekBar != null) {
            int position = radio.audioService.getPosition();
            // A position of -1 means none is known: the text shows 0:00 while the seek bar still
            // gets -1.
            if (position != -1) {
                radio.seekBar.setProgress(position);
                radio.setTimeText(TimeFormat.formatDuration(position));
            } else {
                radio.seekBar.setProgress(position);
                radio.setTimeText("0:00");
            }
            if (radio.audioService.isPlaying()) {
                radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
            }
        } else {
            int position = radio.audioService.getPosition();
            if (position != -1) {
                radio.setTimeText(TimeFormat.formatDuration(position));
            } else {
                radio.setTimeText("0:00");
            }
            if (radio.audioService.isPlaying()) {
                radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000L);
            }
        }
    }
}
