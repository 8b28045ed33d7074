/*
 * The kinds of source a MediaPlayerWrapper can hold; it holds NONE after construction and after
 * recreatePlayer.
 */
package com.mivorio.dev276233.app433380;

public enum DataSourceType {
  NONE,
  FILE_DESCRIPTOR,
  PATH_OR_URL,
  CONTENT_URI;

  private DataSourceType() {
  }
}
