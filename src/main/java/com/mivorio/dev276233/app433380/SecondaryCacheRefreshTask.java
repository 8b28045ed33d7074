/*
 * Runs off the UI thread over a Radio90065 screen's playlist, matching each item's audio cache
 * entry to disk state and to the audio service's playback. It returns a Boolean telling whether
 * anything changed. onPostExecute refreshes the list adapter only for an uncancelled task with a
 * true result. With a service bound, the current item gets STREAMING, PLAYING or PAUSED, other
 * playing entries become STOPPED, and queued entries may start downloading. Without a service,
 * only stale cache flags are cleared.
 */
package com.mivorio.dev276233.app433380;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class SecondaryCacheRefreshTask extends AsyncTask {
	/**
	 * radio starts null and must be set before execute, because both callbacks dereference it
	 * unchecked.
	 */
	SecondaryCacheRefreshTask() {
		radio = null;
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object obj) {
		// A cancelled task or a false result skips the refresh. The cast expects the Boolean from
		// doInBackground.
		if (isCancelled() || !((Boolean) obj).booleanValue()) {
		} else {
			BaseAdapter adapter = (BaseAdapter) radio
					.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
				return;
			}
		}
	}

	// Brings the cache flags and play states of the playlist's items in line
	// with the player; returns whether anything changed.
	@Override
	protected final Object doInBackground(Object params[]) {
		Boolean result;
		// A missing playlist or cache service yields false without touching any entry.
		if (radio.playlist == null || radio.audioCacheService == null) {
			if (radio.playlist != null);
			result = Boolean.valueOf(false);
		} else {
			boolean storageReadable = SettingsFlags.isStorageReadable();
			boolean storageWritable = SettingsFlags.isStorageWritable();
			boolean found = false;
			if (radio.audioService != null) {
				boolean inPlaylist = radio.playlist.isSamePlaylist(radio.audioService
						.getPlaylist());
				// When the service is playing another playlist, curr is an empty item, so no entry
				// matches it and every PLAYING or STREAMING entry here is set to STOPPED.
				AudioItem curr = inPlaylist ? radio.audioService
						.getCurrentItem() : AudioItem.empty();
				int playlistSize = radio.playlist.size();
				int index = 0;
				do {
					// isCancelled is checked before every item, so cancelling stops the work
					// between items and the changes so far are reported.
					if (index >= playlistSize || isCancelled()) {
						result = Boolean.valueOf(found);
						break;
					}
					AudioItem item = radio.playlist
							.getItem(index);
					if (item != null) {
						String filename = item.getUri();
						boolean isCurrent = AudioItem.isSameItem(item, curr);
						if (radio.audioCacheService.hasItem(filename)) {
							CacheItem ci = radio.audioCacheService
									.getItem(filename);
							if (ci.isCached()) {
								// A flag is cleared unless storageReadable is on and the file is
								// still in use.
								boolean isInUse = storageReadable
										&& radio.isCached(
												filename);
								if (!isInUse) {
									radio.audioCacheService
											.setItemFlag(filename,
													false);
									found = true;
								}
							}
							// The state is read from the entry fetched earlier, which is not
							// re-read after setItemFlag.
							CacheState state = ci.getState();
							if (storageWritable
									&& state == CacheState.QUEUED) {
								// A download starts only for a QUEUED entry with writable storage
								// whose item is cacheable and not local. found is not set by it.
								if (item.isCacheable()
										&& !item.getSourceType().isLocal())
									radio.audioCacheService
											.download(item
													.getUri(),
													false,
													false);
							} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
									&& (!inPlaylist || !isCurrent)) {
								radio.audioCacheService
										.setStatus(filename,
												CacheState.STOPPED);
								found = true;
							}
						}
						// Every status write for the current item sets found, even when the status
						// is unchanged, so while the service is playing or paused each run ends
						// with a list refresh. A stopped service leaves the entry alone.
						if (inPlaylist && isCurrent) {
							if (radio.audioService
									.isPlaying()) {
								if (radio.audioService
										.isStreaming()) {
									radio.audioCacheService
											.setStatus(
													filename,
													CacheState.STREAMING);
									found = true;
								} else {
									radio.audioCacheService
											.setStatus(
													filename,
													CacheState.PLAYING);
									found = true;
								}
							} else if (radio.audioService
									.isPaused()) {
								radio.audioCacheService
										.setStatus(
												filename,
												CacheState.PAUSED);
								found = true;
							}
						}
					}
					index++;
				} while (true);
			} else {
				int i = radio.playlist.size();
				int j = 0;
				do {
					// Without a service, only the flag rule runs. For example, a cached entry
					// whose file fails radio.isCached, or any cached entry when storage is
					// unreadable, is unflagged and makes the result true.
					if (j >= i || isCancelled()) {
						result = Boolean.valueOf(found);
						break;
					}
					AudioItem item = radio.playlist
							.getItem(j);
					if (item != null) {
						String filename = item.getUri();
						if (radio.audioCacheService.hasItem(filename)) {
							CacheItem ci = radio.audioCacheService.getItem(filename);
							if (ci.isCached()
									&& !(storageReadable && radio.isCached(
											filename))) {
								radio.audioCacheService
										.setItemFlag(filename,
												false);
								found = true;
							}
						}
					}
					j++;
				} while (true);
			}
		}
		return result;
	}

	Radio90065 radio;
}
