/*
 * Runs row-by-row reconciliation between a Radio90066 page's playlist, its audioCacheService and
 * its audioService. For each item with a cache entry it clears a cached flag that storage or
 * isCached no longer backs, may start a queued download, and resets PLAYING or STREAMING rows the
 * service is not on. The service's current row then gets STREAMING, PLAYING or PAUSED. When
 * audioService is null only the flag rule runs. The worker returns whether any setter ran, and
 * onPostExecute redraws once on the main thread.
 */
package com.mivorio.dev276233.app433380;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Syncs cache pins and play states with the playlist off the UI thread. radio must be assigned
 * before execute, since nothing here sets it.
 */
final class LoadTask extends AsyncTask {
    /**
     * Read by the worker in doInBackground and by the main thread in onPostExecute.
     */
    Radio90066 radio;
    
    @Override
    protected final void onCancelled() {
    }
    
    @Override
    protected final Object doInBackground(Object params[]) {
        boolean changed = false;
        // Without a playlist or a cache service, nothing changes and false is returned.
        if (radio.playlist != null && radio.audioCacheService != null) {
            // Sampled once; a settings change during a pass applies only on the next run.
            boolean storageReadable = SettingsFlags.isStorageReadable();
            boolean storageWritable = SettingsFlags.isStorageWritable();
            if (radio.audioService != null) {
                // isSamePlaylist gates both the reset and the live-state step below.
                boolean isSamePlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                // With a different playlist, the service's current item is replaced by the empty
                // item.
                AudioItem serviceItem = isSamePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int numItems = radio.playlist.size();
                // Cancellation is checked on each pass, so it stops early and changed reflects
                // only the work done so far.
                for (int i = 0; i < numItems && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        // Example: with the service on row 0 of this list, sameId holds for row 0
                        // and for any row isSameItem matches to it.
                        boolean sameId = AudioItem.isSameItem(item, serviceItem);
                        if (radio.audioCacheService.hasItem(id)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(id);
                            // A pin survives only when storageReadable is on and the item is a
                            // favourite. With storageReadable off, every pin is cleared.
                            if (cacheItem.isCached() && !(storageReadable && radio.isCached(id))) {
                                radio.audioCacheService.setItemFlag(id, false);
                                changed = true;
                            }
                            // Read after the flag step; a QUEUED row with storageWritable off
                            // matches neither branch and stays queued.
                            CacheState cacheState = cacheItem.getState();
                            // Queued items are fetched only when queueing is on and the item is
                            // streamable and not local.
                            if (storageWritable && cacheState == CacheState.QUEUED) {
                                // Starting a download does not set changed, so the list is not
                                // redrawn for it.
                                if (item.isCacheable() && !item.getSourceType().isLocal())
                                    radio.audioCacheService.download(item.getUri(), false, false);
                            } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                // A stale PLAYING or STREAMING state on any item other than the
                                // service's current one is reset to STOPPED.
                                if (!isSamePlaylist || !sameId) {
                                    // Example: a row left PLAYING while the service is on another
                                    // list is set to STOPPED.
                                    radio.audioCacheService.setStatus(id, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // This runs after the reset above, so the current item ends with the live
                        // state: STREAMING, PLAYING or PAUSED.
                        if (isSamePlaylist && sameId) {
                            // Each pass with the service playing or paused sets changed, even when
                            // the row already had that state, so the list redraws every time.
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(id, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    radio.audioCacheService.setStatus(id, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(id, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without the audio service, only pins are reconciled.
                int numItems = radio.playlist.size();
                // Same stop-early loop, but only the cached-flag rule runs here.
                for (int i = 0; i < numItems && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        if (radio.audioCacheService.hasItem(id)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(id);
                            if (cacheItem.isCached() && !(storageReadable && radio.isCached(id))) {
                                radio.audioCacheService.setItemFlag(id, false);
                                changed = true;
                            }
                        }
                    }
                }
                
            }
        } else if (radio.playlist != null) {
            AudioCacheService service = radio.audioCacheService;
        }
        // Boxed for the untyped AsyncTask result; onPostExecute casts it back.
        return Boolean.valueOf(changed);
    }
    
    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // The adapter is refreshed only when something changed and the task was not cancelled.
        if (!isCancelled() && changed.booleanValue()) {
            // The cast assumes a BaseAdapter; the adapter is null when the page has none yet.
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
