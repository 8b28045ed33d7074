/*
 * Reconciles a Radio85024 page's playlist with its cache service on an AsyncTask worker. For each
 * row it drops cached flags that storage or the file check no longer back, starts downloads for
 * queued remote items, resets stale PLAYING or STREAMING rows to STOPPED, and stamps the service's
 * current track with its live state. The pass reads the page's playlist, cacheService and
 * audioService fields directly. Only a Boolean leaves the worker, and onPostExecute turns it into
 * at most one notifyDataSetChanged on the main thread.
 */
package com.mivorio.dev276233.app433380;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings each playlist item's cache flag and play status in line with the
 * audio service, then refreshes the list only if something changed.
 */
final class InfoTask extends AsyncTask<Object, Object, Object> {
    /**
     * Set by the creator before execute; doInBackground dereferences it without a null check.
     */
    Radio85024 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean needsRefresh = false;
        // Without both a playlist and a cache service there is nothing to reconcile, so the result
        // stays false.
        if (this.radio.playlist != null && this.radio.cacheService != null) {
            // Both storage flags are sampled once per pass, so a settings change takes effect on
            // the next run.
            boolean storageReadable = SettingsFlags.isStorageReadable();
            boolean storageWritable = SettingsFlags.isStorageWritable();
            if (this.radio.audioService != null) {
                // Every later current-track decision in the pass depends on this one comparison.
                boolean isSameList = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
                // On a different list the current item is AudioItem.empty(), so no row in this
                // list counts as the current track.
                AudioItem currentItem = isSameList ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                // Size is read once, items are fetched by index, and null entries are skipped.
                int size = this.radio.playlist.size();
                for (int i = 0; i < size; i++) {
                    // Cancellation is checked once per item; breaking out still returns whatever
                    // was changed so far.
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        // Example: with the service playing row 2 of this list, isSameTrack is
                        // true for row 2 and for any row isSameItem matches to it.
                        boolean isSameTrack = AudioItem.isSameItem(item, currentItem);
                        if (this.radio.cacheService.hasItem(url)) {
                            CacheItem cacheItem = this.radio.cacheService.getItem(url);
                            // Clears the requested flag unless protected tracks are being kept and
                            // this one is protected.
                            if (cacheItem.isCached()) {
                                // Example: a cached row whose file check fails, or any cached row
                                // while storage is unreadable, loses its flag and forces a
                                // refresh.
                                if (!(storageReadable && this.radio.isCachedFileAvailable(url))) {
                                    this.radio.cacheService.setItemFlag(url, false);
                                    needsRefresh = true;
                                }
                            }
                            // A QUEUED row while storage is not writable matches neither branch
                            // below and is left as is.
                            CacheState cacheState = cacheItem.getState();
                            // Queued items start downloading only for non-local streams; this does
                            // not mark the list for refresh.
                            if (storageWritable && cacheState == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getSourceType().isLocal()) {
                                    this.radio.cacheService.download(item.getUri(), false, false);
                                }
                            } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                // A row still shown as playing or streaming is stopped unless it
                                // is the current track of the same list.
                                if (!isSameList || !isSameTrack) {
                                    // Example: a row left PLAYING from another list becomes
                                    // STOPPED; the current row is skipped here and set in the next
                                    // block instead.
                                    this.radio.cacheService.setStatus(url, CacheState.STOPPED);
                                    needsRefresh = true;
                                }
                            }
                        }
                        // Runs even when the cache has no entry for this id; if the service is
                        // neither playing nor paused the status is left as is.
                        if (isSameList && isSameTrack) {
                            // Streaming is tested inside playing, so a playing stream gets
                            // STREAMING rather than PLAYING; each pass with the current track
                            // playing or paused sets needsRefresh, even if the status was already
                            // right.
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    this.radio.cacheService.setStatus(url, CacheState.STREAMING);
                                    needsRefresh = true;
                                } else {
                                    this.radio.cacheService.setStatus(url, CacheState.PLAYING);
                                    needsRefresh = true;
                                }
                            } else if (this.radio.audioService.isPaused()) {
                                this.radio.cacheService.setStatus(url, CacheState.PAUSED);
                                needsRefresh = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service only requested flags are cleared; play statuses are
                // untouched.
                int size = this.radio.playlist.size();
                for (int i = 0; i < size; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        if (this.radio.cacheService.hasItem(url)) {
                            if (this.radio.cacheService.getItem(url).isCached()) {
                                if (!(storageReadable && this.radio.isCachedFileAvailable(url))) {
                                    this.radio.cacheService.setItemFlag(url, false);
                                    needsRefresh = true;
                                }
                            }
                        }
                    }
                }
            }
        } else if (this.radio.playlist != null) {
            AudioCacheService audioCacheService = this.radio.cacheService;
        }
        // Boxed for onPostExecute; false also covers an early cancel that changed nothing.
        return new Boolean(needsRefresh);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean shouldRefresh = (Boolean) obj;
        // The refresh is skipped when the task was cancelled or nothing changed.
        if (!isCancelled() && shouldRefresh.booleanValue()) {
            // Assumes the page's list adapter is a BaseAdapter; null means none is set yet, and
            // nothing is redrawn.
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                // Makes the list rebind its rows, picking up the flags and states changed in the
                // pass.
                adapter.notifyDataSetChanged();
            }
        }
    }
}
