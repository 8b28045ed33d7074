package com.mivorio.dev276233.app433380;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the cache entries of the playlist in line with playback state off the UI thread. Returns
 * true when any entry changed, so the list is refreshed.
 */
final class Radio85026CacheSyncTask extends AsyncTask {
	/**
	 * Must be set before execute, because doInBackground dereferences it without a check.
	 */
	Radio85026 radio;

	@Override
	protected final void onCancelled() {}

	@Override
	protected final Object doInBackground(Object[] params) {
		// Sync the cache entries of the playlist tracks with the playback state
		if ((this.radio.playlist != null) && (this.radio.audioCacheService != null)) {

			boolean storageReadable = SettingsFlags.isStorageReadable();
			boolean storageWritable = SettingsFlags.isStorageWritable();
			boolean tidyUpNeeded = false;

			if (this.radio.audioService != null) {
				// Find out whether the current playlist is the one active in the service
				boolean sameAsServicePlaylist = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());

				// Find out which track is currently playing (if any)
				// We ignore this if we're working with a different playlist than the service one
				AudioItem serviceCurrentTrack = sameAsServicePlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();

				int count = this.radio.playlist.size();
				for (int i = 0; i < count; i++) {
					// Cancellation is checked per track. A cancelled run still returns the flag
					// gathered so far, which onPostExecute then ignores.
					if (this.isCancelled())
						break;

					AudioItem item = this.radio.playlist.getItem(i);
					if (item == null)
						continue;

					String url = item.getUri();
					boolean isServiceCurrentTrack = AudioItem.isSameItem(item, serviceCurrentTrack);

					if (this.radio.audioCacheService.hasItem(url)) {
						CacheItem entry = this.radio.audioCacheService.getItem(url);
						if (entry.isCached()) {
							// Unless pre-caching is enabled and the track is in use, release it
							boolean keepForPlaylist = storageReadable && this.radio.isCached(url);
							if (!keepForPlaylist) {
								this.radio.audioCacheService.setItemFlag(url, false);
								tidyUpNeeded = true;
							}
						}

						CacheState state = entry.getState();
						// When storageWritable is off, a QUEUED entry falls through to the
						// else-if and is left alone.
						if (storageWritable && (state == CacheState.QUEUED)) {
							if (item.isCacheable()) {
								// Queue the item for caching again
								if (!item.getSourceType().isLocal())
									this.radio.audioCacheService.download(item.getUri(), false, false);
							}
						}
						else if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) {
							// Stop an active cache operation if it is not related to the current track or
							// the current playlist is not managed by the service
							if (!sameAsServicePlaylist || !isServiceCurrentTrack) {
								this.radio.audioCacheService.setStatus(url, CacheState.STOPPED);
								tidyUpNeeded = true;
							}
						}
					}

					// Runs for every listed track, cached or not. It sets the state from service
					// playback and leaves it unchanged when neither isPlaying() nor isPaused() is true.
					if (sameAsServicePlaylist && isServiceCurrentTrack) {
						if (this.radio.audioService.isPlaying()) {
							boolean buffered = this.radio.audioService.isStreaming();
							if (buffered)
								this.radio.audioCacheService.setStatus(url, CacheState.STREAMING);
							else
								this.radio.audioCacheService.setStatus(url, CacheState.PLAYING);
							tidyUpNeeded = true;
						}
						else if (this.radio.audioService.isPaused()) {
							this.radio.audioCacheService.setStatus(url, CacheState.PAUSED);
							tidyUpNeeded = true;
						}
					}
				}
			}
			else {
				// Cache service connected, but audio service is not
				// -> Release cache items that are no longer in use

				int count = this.radio.playlist.size();
				for (int i = 0; i < count; i++) {
					if (this.isCancelled())
						break;

					AudioItem item = this.radio.playlist.getItem(i);
					if (item == null)
						continue;

					String url = item.getUri();
					if (!this.radio.audioCacheService.hasItem(url))
						continue;

					CacheItem entry = this.radio.audioCacheService.getItem(url);
					if (!entry.isCached())
						continue;

					// Unless pre-caching is enabled and the track is in use, release it
					boolean keepForPlaylist = storageReadable && this.radio.isCached(url);
					if (!keepForPlaylist) {
						this.radio.audioCacheService.setItemFlag(url, false);
						tidyUpNeeded = true;
					}
				}
			}

			// While the current track plays or is paused, this is always true, so the list
			// refreshes on every run.
			return new Boolean(tidyUpNeeded);
		}
		else if (this.radio.playlist != null) {
			// The cache service is not connected
			AudioCacheService service = this.radio.audioCacheService;
		}

		return new Boolean(false);
	}

	/**
	 * Runs on the UI thread; result is always a Boolean from doInBackground.
	 */
	@Override
	protected final void onPostExecute(Object result) {
		// Skip refreshing the list if the task was cancelled
		// or nothing has changed
		if (this.isCancelled() || !((Boolean)result).booleanValue())
			return;

		BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}
}
