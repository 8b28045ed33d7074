/*
 * Entries move through download states and may also carry playback states; NONE is what a new
 * CacheItem starts with.
 */
package com.mivorio.dev276233.app433380;

/**
 * State of one cache entry: its download progress, or the playback state the pages mark it with.
 */
public enum CacheState {
	NONE,
	QUEUED,
	DOWNLOADING,
	DOWNLOADED,
	READY,
	CANCELLED,
	ERROR,
	PLAYING,
	STREAMING,
	PAUSED,
	STOPPED
}
