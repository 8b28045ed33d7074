/*
 * Handles the player's prepared callback: it sets the wrapper to PREPARED and only then calls the
 * wrapper's prepared listener, if one is set, so that listener already sees PREPARED.
 */
package com.mivorio.dev276233.app433380;

import android.media.MediaPlayer;

final class PreparedForwarder implements MediaPlayer.OnPreparedListener {

  final MediaPlayerWrapper owner;

  PreparedForwarder(MediaPlayerWrapper owner) {
    this.owner = owner;
  }

  @Override
  public final void onPrepared(MediaPlayer mp) {
    this.owner.setState(PlayerState.PREPARED);
    if(this.owner.preparedListener != null) {
      this.owner.preparedListener.onPrepared(mp);
    }

  }
}
