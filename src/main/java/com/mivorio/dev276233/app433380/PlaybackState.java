/*
 * Playlist also writes its state into a Parcel by name and reads it back with valueOf.
 */
package com.mivorio.dev276233.app433380;

/**
 * What AudioService is doing with its current track. Broadcast by name in extra.STATE, so the
 * constant names are part of the broadcast protocol.
 */
public enum PlaybackState {
    Preparing,
    Stopped,
    Playing,
    Paused
}
