/*
 * Updates the elapsed-time text from the audio service position, and the seek bar too when one
 * exists. While playback continues it reposts the screen's timeTicker one second later, so the
 * updates repeat only during playback.
 */
package com.mivorio.dev276233.app433380;

final class PlaybackProgressRefresher implements Runnable {
  final Radio85024 radio;

  PlaybackProgressRefresher(Radio85024 radio) {
    this.radio = radio;
  }

  @Override
  public final void run() {
    if (this.radio.audioService == null) {
      return;
    }

    if (this.radio.seekBar != null) {
      int position = this.radio.audioService.getPosition();
      // A position of -1 shows 0:00, but the seek bar still receives -1 as its progress.
      if (position != -1) {
        this.radio.seekBar.setProgress(position);
        this.radio.setElapsedTime(TimeFormat.formatDuration(position));
      } else {
        this.radio.seekBar.setProgress(position);
        this.radio.setElapsedTime("0:00");
      }

      if (this.radio.audioService.isPlaying()) {
        // Posting through a view uses that view's handler, so the next tick also runs on the UI
        // thread.
        this.radio.seekBar.postDelayed(this.radio.timeTicker, 1000);
      }
    } else {
      int position = this.radio.audioService.getPosition();
      if (position != -1) {
        this.radio.setElapsedTime(TimeFormat.formatDuration(position));
      } else {
        this.radio.setElapsedTime("0:00");
      }

      if (this.radio.audioService.isPlaying()) {
        this.radio.timeView.postDelayed(this.radio.timeTicker, 1000);
      }
    }
  }
}
