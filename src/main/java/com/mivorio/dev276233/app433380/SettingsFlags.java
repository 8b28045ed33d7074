/*
 * Two static checks on Environment.getExternalStorageState(). Each call reads the state afresh, so
 * a result holds only for that moment.
 */
package com.mivorio.dev276233.app433380;

import android.os.Environment;

/**
 * The state of the external storage that holds the audio cache, read by the cache tasks before
 * each run and by AudioCacheService before it downloads or deletes.
 */
final class SettingsFlags {

	private SettingsFlags() {
	}

	/**
	 * True when the storage is mounted, read-only or not, so cached files can be played.
	 */
	static boolean isStorageReadable() {
		String state = Environment.getExternalStorageState();
		// A read-only mount passes here but fails isStorageWritable. Any other state, such as
		// unmounted or shared, fails both checks.
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	/**
	 * True when the storage is mounted for writing, so files can be downloaded and deleted.
	 */
	static boolean isStorageWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
