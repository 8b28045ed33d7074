/*
 * Refreshes the Radio85023 screen's current-time text, and the seek bar if one is present, from
 * the audio service position. It keeps itself going by reposting positionUpdater after 1000 ms
 * while the service plays, and the chain ends once playback stops.
 */
package com.mivorio.dev276233.app433380;

final class PlaybackProgressUpdater implements Runnable {
  final Radio85023 radio;

  PlaybackProgressUpdater(Radio85023 radio) {
    this.radio = radio;
  }

  @Override
  public final void run() {
    if (this.radio.audioService == null) {
      return;
    }

    if (this.radio.seekBar != null) {
      int position = this.radio.audioService.getPosition();
      // A position of -1 maps to a 0:00 label, while the seek bar is still set to -1.
      if (position != -1) {
        this.radio.seekBar.setProgress(position);
        this.radio.setCurrentTimeText(TimeFormat.formatDuration(position));
      } else {
        this.radio.seekBar.setProgress(position);
        this.radio.setCurrentTimeText("0:00");
      }

      if (this.radio.audioService.isPlaying()) {
        this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000);
      }
    } else {

      int position = this.radio.audioService.getPosition();
      if (position != -1) {
        this.radio.setCurrentTimeText(TimeFormat.formatDuration(position));
      } else {
        this.radio.setCurrentTimeText("0:00");
      }

      if (this.radio.audioService.isPlaying()) {
        this.radio.currentTimeView.postDelayed(this.radio.positionUpdater, 1000);
      }
    }
  }
}
