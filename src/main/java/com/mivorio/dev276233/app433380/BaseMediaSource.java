package com.mivorio.dev276233.app433380;

/**
 * Declares no members; MediaSource extends it without adding any.
 */
public interface BaseMediaSource {
}
