/*
 * Runnable that releases one MediaPlayer on its own thread; the wrapper uses it while preparing.
 * The reference is cleared afterwards, so a second run does nothing.
 */
package com.mivorio.dev276233.app433380;

import android.media.MediaPlayer;

final class ReleaseTask implements Runnable {

  private MediaPlayer player;

  ReleaseTask(MediaPlayer player) {
    this.player = player;
  }

  @Override
  public final void run() {
    if(this.player != null) {
      this.player.release();
      this.player = null;
    }

  }
}
