/*
 * A package-private choice between two playback modes, with no extra state.
 */
package com.mivorio.dev276233.app433380;

enum PlaybackMode {
  STREAM,
  DOWNLOAD_AND_PLAY;

  private PlaybackMode() {
  }
}
