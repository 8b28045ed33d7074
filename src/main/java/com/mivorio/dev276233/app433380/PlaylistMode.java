/*
 * Two ways to step through a playlist: in order or shuffled.
 */
package com.mivorio.dev276233.app433380;

/**
 * Order in which a playlist's tracks follow each other.
 */
public enum PlaylistMode {
    SEQUENTIAL,
    SHUFFLE
}
