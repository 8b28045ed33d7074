/*
 * Refreshes the seek bar and elapsed-time text from the playback service's position. It
 * reschedules itself every second while the service is playing, so the loop ends once playback
 * stops.
 */
package com.mivorio.dev276233.app433380;

final class Radio85043ProgressTask implements Runnable {

  final Radio85043 radio;

  Radio85043ProgressTask(Radio85043 radio) {
    this.radio = radio;
  }

  public final void run() {
    if (radio.audioService != null) {
      if (radio.seekBar != null) {
        int position = radio.audioService.getPosition();
        // A position of -1 is still passed to the seek bar, while the text falls back to 0:00.
        if (position != -1) {
          radio.seekBar.setProgress(position);
          radio.setElapsedText(TimeFormat.formatDuration(position));
        } else {
          radio.seekBar.setProgress(position);
          radio.setElapsedText("0:00");
        }
        if (radio.audioService.isPlaying()) {
          radio.seekBar.postDelayed(radio.positionUpdater, 0x3e8);
        }
      } else {
        // Without a seek bar, the same loop runs on the elapsed-time view alone.
        int position = radio.audioService.getPosition();
        if (position != -1) {
          radio.setElapsedText(TimeFormat.formatDuration(position));
        } else {
          radio.setElapsedText("0:00");
        }
        if (radio.audioService.isPlaying()) {
          radio.currentTimeView.postDelayed(radio.positionUpdater, 0x3e8);
        }
      }
    }
  }
}
