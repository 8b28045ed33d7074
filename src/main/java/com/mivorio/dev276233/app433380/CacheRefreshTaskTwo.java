/*
 * Brings the cache service's per-URL records in line with the playlist and the playback service in
 * the background, and redraws the list only if a record changed. doInBackground reads state from
 * the radio screen and writes statuses and cached flags into the cache service, returning a
 * Boolean that onPostExecute uses to call notifyDataSetChanged. The radio field must be assigned
 * before execute, since doInBackground reads it at once.
 */
package com.mivorio.dev276233.app433380;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTaskTwo extends AsyncTask<Object, Object, Object> {
    Radio85025 radio;

    /**
     * Returns true if any record was changed; false when the playlist or cache service is missing.
     */
    @Override
    protected final Object doInBackground(Object[] params) {
        boolean needsRefresh;
        needsRefresh = false;
        if (radio.playlist != null && radio.audioCacheService != null) {
            // Storage state is read once per run rather than once per item.
            boolean storageReadable = SettingsFlags.isStorageReadable();
            boolean storageWritable = SettingsFlags.isStorageWritable();
            // With a playback service the statuses are fully reconciled; without one, only cached
            // flags for missing files are cleared.
            if (radio.audioService != null) {
                // If the service holds another playlist, no item here is treated as the current
                // track, because the current-track branch below also needs isSameList.
                boolean isSameList = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                AudioItem audioItem = isSameList ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int size = radio.playlist.size();
                for (int i = 0; i < size; i++) {
                    // A cancelled run returns what it has changed so far.
                    if (isCancelled()) {
                        return new Boolean(needsRefresh);
                    }
                    AudioItem item = radio.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }
                    String url = item.getUri();
                    boolean isSameTrack = AudioItem.isSameItem(item, audioItem);
                    if (radio.audioCacheService.hasItem(url)) {
                        CacheItem cacheItem = radio.audioCacheService.getItem(url);
                        if (cacheItem.isCached()) {
                            // A record marked cached loses the mark when storage is unreadable or
                            // radio.isCached says the file is gone.
                            if (!(storageReadable && radio.isCached(url))) {
                                radio.audioCacheService.setItemFlag(url, false);
                                needsRefresh = true;
                            }
                        }
                        CacheState cacheState = cacheItem.getState();
                        // Queued items start downloading only when storage is writable, the item
                        // is cacheable and its source is not local.
                        if (storageWritable && cacheState == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getSourceType().isLocal()) {
                                radio.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                            if (!isSameList || !isSameTrack) {
                                radio.audioCacheService.setStatus(url, CacheState.STOPPED);
                                needsRefresh = true;
                            }
                        }
                    }
                    // The current track takes its status from the service: streaming beats
                    // playing, and playing beats paused; if neither playing nor paused, its status
                    // is left alone. This sets needsRefresh even when the status is unchanged, so
                    // a run with a playing or paused current track always returns true.
                    if (isSameList && isSameTrack) {
                        if (radio.audioService.isPlaying()) {
                            if (radio.audioService.isStreaming()) {
                                radio.audioCacheService.setStatus(url, CacheState.STREAMING);
                                needsRefresh = true;
                            } else {
                                radio.audioCacheService.setStatus(url, CacheState.PLAYING);
                                needsRefresh = true;
                            }
                        } else if (radio.audioService.isPaused()) {
                            radio.audioCacheService.setStatus(url, CacheState.PAUSED);
                            needsRefresh = true;
                        }
                    }
                }
            } else {
                int count = radio.playlist.size();
                for (int index = 0; index < count; index++) {
                    // Once cancelled, the remaining items are skipped and the result so far is
                    // returned.
                    if (!isCancelled()) {
                        AudioItem audioItem = radio.playlist.getItem(index);
                        if (audioItem == null) {
                            continue;
                        }
                        String url = audioItem.getUri();
                        if (radio.audioCacheService.hasItem(url)) {
                            if (radio.audioCacheService.getItem(url).isCached()) {
                                if (!(storageReadable && radio.isCached(url))) {
                                    radio.audioCacheService.setItemFlag(url, false);
                                    needsRefresh = true;
                                }
                            }
                        }
                    }
                }
            }
        } else if (radio.playlist != null) {
            AudioCacheService audioCacheService = radio.audioCacheService;
        }

        return new Boolean(needsRefresh);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean shouldRefresh = (Boolean) obj;
        // A cancelled task or a false result leaves the list untouched.
        if (!isCancelled() && shouldRefresh.booleanValue()) {
            BaseAdapter baseAdapter = (BaseAdapter) radio.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
