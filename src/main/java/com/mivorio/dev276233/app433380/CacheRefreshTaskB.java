/*
 * Performs a single background pass over radio.playlist that brings cache entries in line with
 * storage and playback. Stale cached flags are cleared, queued downloads resume when storage is
 * writable, and PLAYING, STREAMING or PAUSED states are reset or written from the audio service.
 * The Boolean result from doInBackground reaches onPostExecute on the UI thread, which calls
 * notifyDataSetChanged only when it is true and the task was not cancelled. The radio field has to
 * be set before execute() is called.
 */
package com.mivorio.dev276233.app433380;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * AsyncTask for background cache state maintenance.
 * Syncs cache service states with audio service playback state
 * and resets stale cache states. Updates the adapter on the UI thread
 * only if visible state actually changed.
 */
final class CacheRefreshTaskB extends AsyncTask {

    /**
     * Read without a null check in doInBackground and onPostExecute.
     */
    Radio85039 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        // Without a playlist or cache service the pass returns false and no refresh follows.
        if ((radio.playlist != null) && (radio.audioCacheService != null)) {
            boolean cacheChanged = false;
            // Read once per pass, so all items are checked against the same storage snapshot.
            boolean storageReadable = SettingsFlags.isStorageReadable();
            boolean storageWritable = SettingsFlags.isStorageWritable();

            if (radio.audioService != null) {
                boolean managingCurrentList = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());

                AudioItem currentItem;
                if (managingCurrentList) {
                    currentItem = radio.audioService.getCurrentItem();
                }
                else {
                    currentItem = AudioItem.empty();
                }

                int iCount = radio.playlist.size();
                // The loop tests isCancelled before each item. Earlier changes are kept, and a
                // cancelled task gets onCancelled rather than onPostExecute.
                for (int i=0; (i<iCount) && (!isCancelled()); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        boolean markedPlayingStreaming = AudioItem.isSameItem(item, currentItem);
                        boolean isItemCached = radio.audioCacheService.hasItem(key);

                        if (isItemCached) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(key);

                            if (cacheItem.isCached()) {
                                if ((!storageReadable) || (!radio.isCached(key))) {
                                    radio.audioCacheService.setItemFlag(key, false);
                                    cacheChanged = true;
                                }
                            }

                            CacheState state = cacheItem.getState();
                            // A resumed download leaves cacheChanged false, so if only downloads
                            // start, the adapter is not refreshed.
                            if ((storageWritable) && (state == CacheState.QUEUED)) {
                                // Prefetch enabled: resume downloading queued items that are not done
                                if ((item.isCacheable()) && (!cacheItem.isCached())) {
                                    radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            }
                            else if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) {
                                // If the service holds a different playlist, every PLAYING or
                                // STREAMING entry is set to STOPPED. On the same playlist, only
                                // entries that are not the current item are.
                                if ((!managingCurrentList) || (!markedPlayingStreaming)) {
                                    radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                    cacheChanged = true;
                                }
                            }
                        }

                        // Applies even when hasItem was false above. While the current item plays
                        // or is paused, cacheChanged becomes true on each pass regardless of the
                        // previous status.
                        if (managingCurrentList) {
                            if (markedPlayingStreaming) {
                                // Playing takes priority over paused. If the service is neither,
                                // no status is written for the current item.
                                if (radio.audioService.isPlaying()) {
                                    if (radio.audioService.isStreaming()) {
                                        radio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                        cacheChanged = true;
                                    }
                                    else {
                                        radio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                        cacheChanged = true;
                                    }
                                }
                                else if (radio.audioService.isPaused()) {
                                    radio.audioCacheService.setStatus(key, CacheState.PAUSED);
                                    cacheChanged = true;
                                }
                            }
                        }
                    }
                }
            }
            else {
                // No audio service: only clear stale flags
                int iCount = radio.playlist.size();
                for (int i=0; (i<iCount) && (!isCancelled()); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        if ((radio.audioCacheService.hasItem(key)) && (radio.audioCacheService.getItem(key).isCached())
                                && ((!storageReadable) || (!radio.isCached(key)))) {
                            radio.audioCacheService.setItemFlag(key, false);
                            cacheChanged = true;
                        }
                    }
                }
            }

            return new Boolean(cacheChanged);
        }

        return new Boolean(false);
    }

    @Override
    protected final void onCancelled() {}

    @Override
    protected final void onPostExecute(Object result) {
        Boolean cacheChanged = (Boolean) result;
        if ((!isCancelled()) && (cacheChanged)) {
            // The cast requires a BaseAdapter, and a null adapter skips the refresh.
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

}
