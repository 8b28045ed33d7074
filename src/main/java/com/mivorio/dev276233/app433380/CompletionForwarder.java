/*
 * Receives the player's completion callback for a MediaPlayerWrapper, marks it PLAYBACK_COMPLETED
 * first, and then passes the event on to the wrapper's completion listener when one is set.
 */
package com.mivorio.dev276233.app433380;

import android.media.MediaPlayer;

final class CompletionForwarder implements MediaPlayer.OnCompletionListener {

  final MediaPlayerWrapper owner;

  CompletionForwarder(MediaPlayerWrapper owner) {
    this.owner = owner;
  }

  @Override
  public final void onCompletion(MediaPlayer mp) {
    this.owner.setState(PlayerState.PLAYBACK_COMPLETED);
    if(this.owner.completionListener != null) {
      this.owner.completionListener.onCompletion(mp);
    }

  }
}
