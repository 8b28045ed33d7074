/*
 * Empty interface; MediaPlayerWrapper keeps one in a private field.
 */
package com.mivorio.dev276233.app433380;

public interface PlayerEventListener {
}
