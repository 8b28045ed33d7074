/*
 * Holds a fixed reference to a MediaPlayerWrapper, given at construction.
 */
package com.mivorio.dev276233.app433380;

public final class PlayerHolder {

  final MediaPlayerWrapper owner;

  public PlayerHolder(MediaPlayerWrapper owner) {
    this.owner = owner;
  }

}
