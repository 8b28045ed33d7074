/*
 * Reconciles the cache service's entries with the activity's playlist off the UI thread and
 * returns whether any entry changed, so onPostExecute can refresh the list. For each item that has
 * a cache entry, it clears the cached flag when the audio cannot be read locally. With a playback
 * service bound, it also starts queued downloads, stops entries left playing or streaming, and
 * marks the service's current item. The radio field must be set before execute, because no
 * constructor sets it.
 */
package com.mivorio.dev276233.app433380;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask {
	Radio85022 radio;

  @Override protected final Object doInBackground(Object[] args) {
	  	boolean dataChanged = false;
  	
		// A missing playlist or a missing cache service skips all work and yields false.
		if ((this.radio.playlist == null) || (this.radio.audioCacheService == null)) {
			if ((this.radio.playlist != null) && (this.radio.audioCacheService == null))
				return new Boolean(dataChanged);
		} else {
	  	boolean storageReadable = SettingsFlags.isStorageReadable();
	  	boolean storageWritable = SettingsFlags.isStorageWritable();
			int count;
	  	// Without a playback service, only stale cached flags are cleared; downloads and status
	  	// updates need the service.
	  	if (this.radio.audioService == null) {
				count = this.radio.playlist.size();
			  // The loop checks isCancelled on every item, so a cancel stops it part-way through.
			  for (int i = 0; (i < count) && !isCancelled(); i++) {
			  	AudioItem item = this.radio.playlist.getItem(i);
					if (item != null) {
						String id = item.getUri();
						if (this.radio.audioCacheService.hasItem(id)) {
							CacheItem cacheEntry = this.radio.audioCacheService.getItem(id);
							if (cacheEntry.isCached()) {
				  			// An entry stays cached only when storage is readable and
				  			// isAudioCached finds its audio.
				  			boolean protect = storageReadable && this.radio.isAudioCached(id);
				  			if (!protect)	{
								  this.radio.audioCacheService.setItemFlag(id, false);
								  dataChanged = true;
								}
							}
						}
					}
				}  
			} else {
	  		boolean samePlaylist = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
	  		// On a different playlist the current item is AudioItem.empty(), and every
	  		// current-item check below also requires samePlaylist.
	  		AudioItem current = samePlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
				count = this.radio.playlist.size();
			  for (int i = 0; (i < count) && !isCancelled(); i++) {
					AudioItem item = this.radio.playlist.getItem(i);
					if (item != null) {
						String id = item.getUri();
						boolean sameItem = AudioItem.isSameItem(item, current);
						if (this.radio.audioCacheService.hasItem(id)) {
							CacheItem cacheEntry = this.radio.audioCacheService.getItem(id);
							if (cacheEntry.isCached()) {
	    					boolean protect = storageReadable && this.radio.isAudioCached(id);
								if (!protect) {
								  this.radio.audioCacheService.setItemFlag(id, false);
								  dataChanged = true;
								}
							}
							CacheState state = cacheEntry.getState();
							// Queued entries download only with writable storage and only for
							// cacheable, non-local items; starting a download does not set
							// dataChanged.
							if (storageWritable && (state == CacheState.QUEUED)) {
								if (item.isCacheable() && !item.getSourceType().isLocal())
									this.radio.audioCacheService.download(item.getUri(), false, false);
							} else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && (!samePlaylist || !sameItem)) {
								// Entries marked playing or streaming that are not the service's
								// current item are reset to STOPPED.
								this.radio.audioCacheService.setStatus(id, CacheState.STOPPED);
								dataChanged = true;
							}
						}
						// Mark the item the service is currently on with its playback state
						if (samePlaylist && sameItem) {
							// Streaming is checked before plain playing; a service that is neither
							// playing nor paused leaves the status unchanged.
							if (this.radio.audioService.isPlaying()) {
								if (this.radio.audioService.isStreaming()) {
									this.radio.audioCacheService.setStatus(id, CacheState.STREAMING);
									dataChanged = true;
								} else {
									this.radio.audioCacheService.setStatus(id, CacheState.PLAYING);
									dataChanged = true;
								}
							} else if (this.radio.audioService.isPaused()) {
								this.radio.audioCacheService.setStatus(id, CacheState.PAUSED);
								dataChanged = true;
							}
						}
					}
				}
			}
		}
		return new Boolean(dataChanged);
  }

  @Override protected final void onCancelled() {
  }

  @Override protected final void onPostExecute(Object result) {
  	Boolean changed = (Boolean) result;
  	// A cancelled task skips the refresh even when entries changed.
  	if (!isCancelled() && changed) {
  		BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
  		if (adapter != null)
  			adapter.notifyDataSetChanged();
  	}
  }
}
