/*
 * Background task that checks the cache service's records against the Radio90061 playlist and
 * refreshes the list when a record changed. doInBackground walks every playlist item and clears
 * cached flags that can't be confirmed on readable storage. When the playback service is bound, it
 * also starts downloads for queued items and sets statuses from the player. The radio field must
 * be set before execute, because it is read without a null check.
 */
package com.mivorio.dev276233.app433380;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio90061CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
	Radio90061 radio;
	
	@Override
	protected final Boolean doInBackground(Void... params) {
		boolean changed = false;
		
		// Without a playlist or a bound cache service there is nothing to compare, so the result
		// is false and the list is left alone.
		if (null == radio.playlist || null == radio.audioCacheService) {
			return changed;
		}
		
		final boolean storageReadable = SettingsFlags.isStorageReadable();
		final boolean storageWritable = SettingsFlags.isStorageWritable();
		if (null != radio.audioService) {
			// Loop through item in the playlist and sync their cache states
			final boolean isSame = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
			// When the player is on another playlist, the current item becomes AudioItem.empty(),
			// and the status updates below also require isSame, so none of them run.
			final AudioItem current = isSame ? radio.audioService.getCurrentItem() : AudioItem.empty();
			
			final int count = radio.playlist.size(); 
			for (int i = 0; i < count; i++) {
				// Cancellation is checked before each item, so a cancelled pass stops early and
				// returns whatever changed up to that point.
				if (isCancelled()) {
					break;
				}
				
				final AudioItem item = radio.playlist.getItem(i);
				if (null == item) continue;
				
				final String itemUid = item.getUri();
				final boolean isCurrent = AudioItem.isSameItem(item, current);
				
				if (radio.audioCacheService.hasItem(itemUid)) {
					final CacheItem cacheItem = radio.audioCacheService.getItem(itemUid);
					if (cacheItem.isCached()) {
						boolean keepItem = false;
						// A cached flag is cleared unless the storage is readable and this item's
						// file is there.
						if (storageReadable && radio.isCached(itemUid)) {
				        	keepItem = true;
						}
						if (!keepItem) {
					    	changed = true;
					    	radio.audioCacheService.setItemFlag(itemUid, false);
						}
					}
					final CacheState cacheState = cacheItem.getState();
					// Queued items go to download only when storage is writable, the item is
					// cacheable and its source is not local.
					if (storageWritable && cacheState == CacheState.QUEUED) {
						if (item.isCacheable() && !item.getSourceType().isLocal()) {
							radio.audioCacheService.download(item.getUri(), false, false);
						}
					} else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
						// Item is not actively playing and in a playback-related cache map state, reset it
						if (!isSame || !isCurrent) {
							changed = true;
							radio.audioCacheService.setStatus(itemUid, CacheState.STOPPED);
						}
					}
				}
				// Update cache map state for the current item that is playing
				if (isSame && isCurrent) {
					// isPlaying is checked before isPaused, and a player that is neither playing
					// nor paused leaves the current item's status untouched.
					if (radio.audioService.isPlaying()) {
						if (radio.audioService.isStreaming()) {
							changed = true;
							radio.audioCacheService.setStatus(itemUid, CacheState.STREAMING);
						} else {
							changed = true;
							radio.audioCacheService.setStatus(itemUid, CacheState.PLAYING);
						}
					} else if (radio.audioService.isPaused()) {
						changed = true;
						radio.audioCacheService.setStatus(itemUid, CacheState.PAUSED);
					}
				}
			}
		} else {
			// Service not running, check the cached files only
			final int count = radio.playlist.size();
			for (int i = 0; i < count; i++) {
				if (isCancelled()) {
					break;
				}
				
				final AudioItem item = radio.playlist.getItem(i);
				if (null == item) continue;
				
				final String itemUid = item.getUri();
				if (radio.audioCacheService.hasItem(itemUid)) {
					final CacheItem cacheItem = radio.audioCacheService.getItem(itemUid);
					if (cacheItem.isCached()) {
						boolean keepItem = false;
						// This is the same check as in the bound branch: when storage is
						// unreadable, every cached flag found here is cleared.
						if (storageReadable && radio.isCached(itemUid)) {
				        	keepItem = true;
						}
						if (!keepItem) {
					    	changed = true;
					    	radio.audioCacheService.setItemFlag(itemUid, false);
						}
					}
				}
			}
		}
		return Boolean.valueOf(changed);
	}
	
	@Override
	protected final void onCancelled() {
	}
	
	@Override
	protected final void onPostExecute(Boolean result) {
		// Runs on the UI thread; the adapter is redrawn only if the task was not cancelled and a
		// change was recorded, and a null adapter is skipped.
		if (!isCancelled()) {
			if (result.booleanValue()) {
				final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (null != adapter) {
					adapter.notifyDataSetChanged();
				}
			}
		}		
	}
}
