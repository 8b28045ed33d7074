/*
 * Marker interface that adds no members to BaseMediaSource.
 */
package com.mivorio.dev276233.app433380;

public interface MediaSource extends BaseMediaSource {
}
