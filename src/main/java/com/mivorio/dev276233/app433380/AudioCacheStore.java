/*
 * Contract for the cache keyed by source URI, with getters for one entry's fields, setters that
 * each change one field, and path helpers for where cached files live.
 */
package com.mivorio.dev276233.app433380;

/**
 * The cache of downloaded audio, keyed by source URI. Each entry holds the path of its local
 * file, its size, its state and whether it counts as cached.
 */
public interface AudioCacheStore {

	/**
	 * In AudioCacheMap the listener hears only of state changes made through setStatus and
	 * setItemState.
	 */
	void setListener(CacheListener listener);

	boolean hasItem(String source);

	/**
	 * Returns an empty item when the source has no entry.
	 */
	CacheItem getItem(String source);

	boolean isCached(String source);

	CacheState getStatus(String source);

	String getPath(String source);

	String getLabel(String source);

	/**
	 * The directory of the cached files (named so as not to clash with Context.getCacheDir).
	 */
	String getCacheDirectory();

	void setStatus(String source, CacheState status);

	void setItemState(String source, int size, CacheState status);

	void setItemSize(String source, int size);

	/**
	 * Returns the path in the cache directory where the source's file belongs.
	 */
	String resolvePath(String source);

	void setItemPath(String source, String path);

	void setItemFlag(String source, boolean flag);
}
