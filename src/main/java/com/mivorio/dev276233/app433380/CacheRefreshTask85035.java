/*
 * Runs in the background and brings each playlist entry's cache record in line with storage and
 * with playback. For each entry that has a record, it clears a cached flag whose file can't be
 * read. It downloads queued entries when storage is writable, and resets entries marked playing or
 * streaming that aren't the service's current item to stopped. With an audio service present, the
 * current item is then marked streaming, playing or paused. Any flag or status change makes
 * onPostExecute notify the list adapter, unless the task was cancelled.
 */
package com.mivorio.dev276233.app433380;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask85035 extends AsyncTask {

    /**
     * Must be assigned before the task runs, because doInBackground dereferences it with no null
     * check.
     */
    Radio85035 radio;
    
    @Override
    protected final Object doInBackground(Object... params) {

        // Becomes true on any flag or status change, but starting a download alone leaves it
        // false.
        boolean refreshUi = false;

        if (radio.playlist != null && radio.cacheService != null) {
            final boolean storageReadable = SettingsFlags.isStorageReadable();
            final boolean storageWritable = SettingsFlags.isStorageWritable();

            if (radio.audioService != null) {
                final boolean currentPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                // An entry can count as playing only when the screen's playlist is the one the
                // service holds.
                final AudioItem currentItem = currentPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();

                final int size = radio.playlist.size();
                // isCancelled is checked before each entry, so a cancel stops the pass between
                // items.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    final AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        final String key = item.getUri();
                        final boolean playing = AudioItem.isSameItem(item, currentItem);

                        if (radio.cacheService.hasItem(key)) {
                            final CacheItem cacheItem = radio.cacheService.getItem(key);
                            // The flag is cleared when storage is unreadable or isTrackCached
                            // reports no file. For example, cached=true with storageReadable=false
                            // gives setItemFlag(key, false).
                            if (cacheItem.isCached() && !(storageReadable && radio.isTrackCached(key))) {
                                radio.cacheService.setItemFlag(key, false);
                                refreshUi = true;
                            }
                            final CacheState cacheState = cacheItem.getState();

                            // The queued branch comes first, so a queued entry with writable
                            // storage never reaches the stopped reset.
                            if (storageWritable && cacheState == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getSourceType().isLocal()) {
                                    radio.cacheService.download(item.getUri(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)) {
                                // A playing or streaming mark on an entry other than the service's
                                // current item is reset to stopped.
                                if (!currentPlaylist || !playing) {
                                    radio.cacheService.setStatus(key, CacheState.STOPPED);
                                    refreshUi = true;
                                }
                            }
                        }

                        // This step runs whether or not hasItem found a record, so setStatus can
                        // be called for a key with no cache record.
                        if (currentPlaylist && playing) {
                            // When the service is neither playing nor paused, the current entry's
                            // status stays unchanged.
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.cacheService.setStatus(key, CacheState.STREAMING);
                                    refreshUi = true;
                                } else {
                                    radio.cacheService.setStatus(key, CacheState.PLAYING);
                                    refreshUi = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.cacheService.setStatus(key, CacheState.PAUSED);
                                refreshUi = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service, only the cached-flag check runs, and playback states
                // are left as they are.
                final int size = radio.playlist.size();
                for (int i = 0; i < size && !isCancelled(); i++) {
                    final AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        final String key = item.getUri();

                        if (radio.cacheService.hasItem(key)) {
                            final CacheItem cacheItem = radio.cacheService.getItem(key);
                            if (cacheItem.isCached() && !(storageReadable && radio.isTrackCached(key))) {
                                radio.cacheService.setItemFlag(key, false);
                                refreshUi = true;
                            }
                        }
                    }
                }
            }
        }

        // The value is boxed because this raw AsyncTask passes its result as Object to
        // onPostExecute.
        return new Boolean(refreshUi);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        final boolean refreshUi = ((Boolean) result).booleanValue();
        // The adapter is redrawn only when something changed; a null adapter is skipped.
        if (!isCancelled() && refreshUi) {
            final BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
