/*
 * Moves a cache entry between components, either as a Parcel or through Java serialization. The
 * package-private fields are written directly by code in this package, while callers read them
 * through the getters.
 */
package com.mivorio.dev276233.app433380;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One cache entry: the local file's path and size, the entry's state, and the flag that marks it
 * as cached (set when its download finishes).
 */
public final class CacheItem implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;

	String path = "";
	int size;
	CacheState state = CacheState.NONE;
	boolean cached;

	CacheItem() {
	}

	/**
	 * A fresh entry with no path, state NONE and not cached, for sources the cache does not hold.
	 */
	public static CacheItem empty() {
		return new CacheItem();
	}

	public final CacheState getState() {
		return state;
	}

	public final boolean isCached() {
		return cached;
	}

	public final String getPath() {
		return path;
	}

	public final int getSize() {
		return size;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match createFromParcel exactly: path, size, state name, then cached as 1
		// or 0.
		dest.writeString(path);
		dest.writeInt(size);
		dest.writeString(state.name());
		dest.writeInt(cached ? 1 : 0);
	}

	public static final Parcelable.Creator<CacheItem> CREATOR = new Parcelable.Creator<CacheItem>() {
		@Override
		public CacheItem createFromParcel(Parcel in) {
			CacheItem item = new CacheItem();
			item.path = in.readString();
			item.size = in.readInt();
			// valueOf throws for a null name or for a name that no constant has.
			item.state = CacheState.valueOf(in.readString());
			item.cached = in.readInt() != 0;
			return item;
		}

		@Override
		public CacheItem[] newArray(int size) {
			return new CacheItem[size];
		}
	};
}
