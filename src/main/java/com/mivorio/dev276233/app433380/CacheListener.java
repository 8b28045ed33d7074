/*
 * Receives the entry's source key and the state it was just given.
 */
package com.mivorio.dev276233.app433380;

/**
 * Told by the cache map whenever an entry's state is set.
 */
public interface CacheListener {

	void onStatusChange(String source, CacheState status);
}
