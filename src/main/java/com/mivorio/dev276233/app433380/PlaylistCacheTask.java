package com.mivorio.dev276233.app433380;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

import java.io.File;

/**
 * Asynctask that goes through a radio playlist and corrects its cache states, reporting
 * whether anything was changed.
 */
final class PlaylistCacheTask extends AsyncTask {
	/**
	 * Must be set before the task runs; doInBackground and onPostExecute use it without a null
	 * check.
	 */
	Radio85027                        radio;

	/**
	 * Returns Boolean.TRUE only when at least one cache entry was changed. It returns false
	 * without touching anything when the playlist or the cache service is null.
	 */
	@Override
	protected final Object doInBackground(Object[] parameters) {
		boolean result;
		boolean storageReadable;
		boolean storageWritable;
		boolean isCurrentPlaylist;
		AudioItem currentItem;

		if (radio.playlist != null &&
		    radio.audioCacheService != null) {
			// The preferences are read once per run, so every item is judged against the same
			// settings.
			storageReadable = SettingsFlags.isStorageReadable();
			storageWritable = SettingsFlags.isStorageWritable();
			result = false;

			// If no currently playing service or playing a different playlist, then there's
			// no idea what is currently playing!
			if (radio.audioService != null) {
				isCurrentPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
				if (isCurrentPlaylist)
					currentItem = radio.audioService.getCurrentItem();
				else
					currentItem = AudioItem.empty();

				// The size is fixed when the loop starts. Cancellation is checked before each
				// item, so a cancelled run stops between items and may leave only part of its
				// changes applied.
				for (int x = 0, count = radio.playlist.size(); x < count && isCancelled() == false; x++) {
					AudioItem item = radio.playlist.getItem(x);

					if (item != null) {
						String uuid = item.getUri();
						boolean isCurrentItem = AudioItem.isSameItem(item, currentItem);

						// Only entries the cache already holds are pruned or reset here. The
						// playing-state step below runs even for items the cache does not contain.
						if (radio.audioCacheService.hasItem(uuid)) {
							CacheItem cacheItem = radio.audioCacheService.getItem(uuid);

							// Remove cached items that were cached 'just in case' if not needed for checkpoint playback
							if (cacheItem.isCached() && (storageReadable==false || new File(radio.audioCacheService.getPath(uuid)).exists()==false)) {
								radio.audioCacheService.setItemFlag(uuid, false);
								result = true;
							}

							CacheState cacheState = cacheItem.getState();

							// Ensure that other cache states which are explicitly managed externally are also correct,
							if (storageWritable && cacheState==CacheState.QUEUED) {
								// A queued item that can be cached and is not cached yet is sent to download.
								if (item.isCacheable() && cacheItem.isCached()==false)
									radio.audioCacheService.download(item.getUri(), false, false);
							} else if (cacheState==CacheState.PLAYING || cacheState==CacheState.STREAMING) {
								// If the playlist is not currently playing, or is playing and the item
								// being checked is cached as playing/streaming but is not actually the item playing,
								// then the cache needs to be set correctly.
								if (isCurrentPlaylist == false || isCurrentItem == false) {
									// A PLAYING or STREAMING mark on any item other than the one
									// actually playing becomes STOPPED.
									radio.audioCacheService.setStatus(uuid, CacheState.STOPPED);
									result = true;
								}
							}
						}

						// If the current playlist is playing and this playlist item is the one
						// currently playing then the cache needs to be set to playing.
						if (isCurrentPlaylist && isCurrentItem) {
							// A stopped service leaves the current item's state unchanged. While
							// it plays or pauses, result becomes true on every run, even when the
							// state already matched.
							if (radio.audioService.isPlaying()) {
								if (radio.audioService.isStreaming()) {
									radio.audioCacheService.setStatus(uuid, CacheState.STREAMING);
									result = true;
								} else {
									radio.audioCacheService.setStatus(uuid, CacheState.PLAYING);
									result = true;
								}
							} else if (radio.audioService.isPaused()) {
								radio.audioCacheService.setStatus(uuid, CacheState.PAUSED);
								result = true;
							}
						}
					}
				}
			} else {
				// With no service nothing is known to be playing, so only speculative entries are
				// pruned and PLAYING or STREAMING marks stay as they are.
				for (int x = 0, count = radio.playlist.size(); x < count && isCancelled() == false; x++) {
					AudioItem item = radio.playlist.getItem(x);

					if (item != null) {
						String uuid = item.getUri();

						// Remove cached items that were cached 'just in case' if not needed for checkpoint playback
						if (radio.audioCacheService.hasItem(uuid) && radio.audioCacheService.getItem(uuid).isCached()
								&& (storageReadable==false || new File(radio.audioCacheService.getPath(uuid)).exists()==false)) {
							radio.audioCacheService.setItemFlag(uuid, false);
							result = true;
						}
					}
				}
			}
		} else {
			if (radio.playlist != null) {
				AudioCacheService service = radio.audioCacheService;
			}
			
			result = false;
		}

		return new Boolean(result);
	}

	/**
	 * A cancelled run never refreshes the list.
	 */
	@Override
	protected final void onCancelled() { }

	@Override
	protected final void onPostExecute(Object resultObject) {
		Boolean result;

		result = (Boolean)resultObject;
		// The list is redrawn only when something changed and the task was not cancelled. This
		// runs on the UI thread, where the adapter may be touched.
		if (isCancelled() == false && result.booleanValue()) {
			BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
