/*
 * Lifecycle states tracked by MediaPlayerWrapper; the forwarders set PREPARED, PLAYBACK_COMPLETED
 * and ERROR from player callbacks.
 */
package com.mivorio.dev276233.app433380;

public enum PlayerState {
  IDLE,
  ERROR,
  INITIALIZED,
  PREPARING,
  PREPARED,
  STARTED,
  STOPPED,
  PLAYBACK_COMPLETED,
  PAUSED,
  RELEASING,
  RELEASED;

  private PlayerState() {
  }
}
