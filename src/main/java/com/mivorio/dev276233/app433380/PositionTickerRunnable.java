package com.mivorio.dev276233.app433380;

final class PositionTickerRunnable implements Runnable {

  final Radio90059 radio;

  PositionTickerRunnable(Radio90059 radio) {
    this.radio = radio;
  }

  public final void run() {
    if (radio.audioService != null) {
      if (radio.seekBar != null) {
        int position = radio.audioService.getCurrentPosition();
        // -1 means there is no position. The bar still receives it, while the label shows 0:00.
        if (position != -1) {
          radio.seekBar.setProgress(position);
          Radio90059.setElapsedTime(radio, Radio90059.formatTime(position));
        } else {
          radio.seekBar.setProgress(position);
          Radio90059.setElapsedTime(radio, "0:00");
        }
        if (radio.audioService.isPlaying()) {
          // Reposts after 1000 ms only while playing, so updates stop once playback stops.
          radio.seekBar.postDelayed(radio.positionUpdater, 0x3e8);
        }
      } else {
        // Without a seek bar the post goes through timeCurrentView, which must then be non-null.
        Radio90059.syncPlaybackState();
        int position = radio.audioService.getCurrentPosition();
        if (position != -1) {
          Radio90059.setElapsedTime(radio, Radio90059.formatTime(position));
        } else {
          Radio90059.setElapsedTime(radio, "0:00");
        }
        if (radio.audioService.isPlaying()) {
          radio.timeCurrentView.postDelayed(radio.positionUpdater, 0x3e8);
        }
      }
    }
  }
}
