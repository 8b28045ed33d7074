/*
 * Keeps one HashMap of CacheItem by source. Setters go through entry, which creates a missing
 * entry, while the getters fall back to CacheItem.empty() without storing anything. State changes
 * pass through changeState, which tells the listener only when the state really differs.
 */
package com.mivorio.dev276233.app433380;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The cache entries by source URI. It travels to and from AudioCacheSaver and AudioCacheLoader as
 * a Parcelable; AudioCacheSaver writes its items to the cache file by serialization. Every setter creates the entry
 * when the source has none.
 */
public final class AudioCacheMap implements AudioCacheStore, Parcelable {

	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	/**
	 * Package-visible so AudioCacheSaver can serialize it directly.
	 */
	final HashMap<String, CacheItem> items;
	private CacheListener listener;

	public AudioCacheMap() {
		this.items = new HashMap<String, CacheItem>();
	}

	AudioCacheMap(Map<String, CacheItem> itemsIn) {
		// Copied, so later changes to the given map do not reach this one.
		this.items = new HashMap<String, CacheItem>(itemsIn);
	}

	private CacheItem entry(String source) {
		CacheItem item = items.get(source);
		if (item == null) {
			item = new CacheItem();
			items.put(source, item);
		}
		return item;
	}

	private void changeState(String source, CacheItem item, CacheState status) {
		// Setting the same state again reports nothing; setItemState still stores the new size in
		// that case.
		if (item.state != status) {
			item.state = status;
			if (listener != null) {
				listener.onStatusChange(source, status);
			}
		}
	}

	@Override
	public void setListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean hasItem(String source) {
		return items.containsKey(source);
	}

	@Override
	public CacheItem getItem(String source) {
		CacheItem item = items.get(source);
		// A source with no entry gets an empty item that is not added, so hasItem stays false.
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public boolean isCached(String source) {
		return getItem(source).isCached();
	}

	@Override
	public CacheState getStatus(String source) {
		return getItem(source).getState();
	}

	@Override
	public String getPath(String source) {
		return getItem(source).getPath();
	}

	/**
	 * The name of the entry's file, or an empty string when it has no path.
	 */
	@Override
	public String getLabel(String source) {
		return new File(getPath(source)).getName();
	}

	/**
	 * The app's cache directory on external storage.
	 */
	@Override
	public String getCacheDirectory() {
		// The path is only built here; the directory is not created.
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.mivorio.dev276233.app433380/cache").getAbsolutePath();
	}

	@Override
	public void setStatus(String source, CacheState status) {
		changeState(source, entry(source), status);
	}

	@Override
	public void setItemState(String source, int size, CacheState status) {
		CacheItem item = entry(source);
		item.size = size;
		changeState(source, item, status);
	}

	@Override
	public void setItemSize(String source, int size) {
		entry(source).size = size;
	}

	/**
	 * The file name guessed from the URI, prefixed with the URI's hash so that files of the same
	 * name from different places do not share a path.
	 */
	@Override
	public String resolvePath(String source) {
		// For example a source ending in /music/song.mp3 gives <hex hash>_song.mp3 in the cache
		// directory; a negative hash prints as eight hex digits, since toHexString treats it as
		// unsigned.
		String name = Integer.toHexString(source.hashCode()) + "_" + URLUtil.guessFileName(source, null, null);
		return new File(getCacheDirectory(), name).getAbsolutePath();
	}

	@Override
	public void setItemPath(String source, String path) {
		entry(source).path = path;
	}

	@Override
	public void setItemFlag(String source, boolean flag) {
		entry(source).cached = flag;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The listener is not written, so createFromParcel yields a map with none.
		ParcelableMaps.writeParcelableMap(items, dest);
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel in) {
			return new AudioCacheMap(ParcelableMaps.readParcelableMap(in, CacheItem.class));
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}
