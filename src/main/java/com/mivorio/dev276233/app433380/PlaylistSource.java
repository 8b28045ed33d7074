/*
 * Single-constant enum, so AUTOMATIC is the only possible source value.
 */
package com.mivorio.dev276233.app433380;

/**
 * Where a playlist's tracks come from; pages build theirs from their resources automatically.
 */
public enum PlaylistSource {
    AUTOMATIC
}
