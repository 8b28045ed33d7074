/*
 * Puts the wrapper in ERROR when the player reports an error and returns its error listener's
 * result, or false when none is set; under MediaPlayer's contract, false makes the player then
 * report completion.
 */
package com.mivorio.dev276233.app433380;

import android.media.MediaPlayer;

final class ErrorForwarder implements MediaPlayer.OnErrorListener {

  final MediaPlayerWrapper owner;

  ErrorForwarder(MediaPlayerWrapper owner) {
    this.owner = owner;
  }

  @Override
  public final boolean onError(MediaPlayer mp, int what, int extra) {
    this.owner.setState(PlayerState.ERROR);
    return this.owner.errorListener != null?this.owner.errorListener.onError(mp, what, extra):false;
  }
}
