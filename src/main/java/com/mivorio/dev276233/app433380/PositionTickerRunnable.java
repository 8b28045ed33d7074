/*
 * Mirrors Radio90059's playback position onto its seek bar and elapsed time label on each run.
 * While the service plays, it queues the page's positionUpdater for the next tick. The post goes
 * through the seek bar when there is one and through the time view only when there is none.
 */
package com.mivorio.dev276233.app433380;

final class PositionTickerRunnable implements Runnable {

  /**
   * The page is read afresh on every run and nothing is cached, so a service or view that is set
   * later takes effect on the next tick.
   */
  final Radio90059 radio;

  PositionTickerRunnable(Radio90059 radio) {
    this.radio = radio;
  }

  public final void run() {
    // A null service means no update and no repost, which ends the chain.
    if (radio.audioService != null) {
      if (radio.seekBar != null) {
        int position = radio.audioService.getPosition();
        // -1 means there is no position. The bar still receives it, while the label shows 0:00.
        if (position != -1) {
          radio.seekBar.setProgress(position);
          radio.setElapsedTime(TimeFormat.formatDuration(position));
        } else {
          radio.seekBar.setProgress(position);
          radio.setElapsedTime("0:00");
        }
        if (radio.audioService.isPlaying()) {
          // Reposts after 1000 ms only while playing, so updates stop once playback stops.
          radio.seekBar.postDelayed(radio.positionUpdater, 0x3e8);
        }
      } else {
        // Without a seek bar the post goes through timeCurrentView, which must then be non-null.
        int position = radio.audioService.getPosition();
        if (position != -1) {
          radio.setElapsedTime(TimeFormat.formatDuration(position));
        } else {
          radio.setElapsedTime("0:00");
        }
        if (radio.audioService.isPlaying()) {
          radio.timeCurrentView.postDelayed(radio.positionUpdater, 0x3e8);
        }
      }
    }
  }
}
