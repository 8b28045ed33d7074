/*
 * Brings the cache service's per-item records in line with the playlist on a background thread,
 * then refreshes the list if anything changed. doInBackground walks every playlist item. It clears
 * the cached flag when a file can no longer be read and asks again for downloads of queued items.
 * When the audio service is bound, it also matches each item's state to what is actually playing.
 * Its boolean result reaches onPostExecute, which calls notifyDataSetChanged on the list adapter
 * only when the result is true and the task was not cancelled. The radio field must be set before
 * execute, since every step dereferences it.
 */
package com.mivorio.dev276233.app433380;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask5 extends AsyncTask {

    @Override
    protected final Object doInBackground(Object[] params) {
        // Set true by any write that changes what a row should show; a download request alone does
        // not set it.
        boolean dataChanged = false;

        // With no playlist or no cache service bound, nothing is checked and the result is false.
        if (radio.playlist != null && radio.audioCacheService != null) {
            boolean storageReadable = SettingsFlags.isStorageReadable();
            boolean storageWritable = SettingsFlags.isStorageWritable();

            if (radio.audioService != null) {
                // An item can be current only if the service is playing this same playlist;
                // otherwise every item is compared against AudioItem.empty().
                boolean playlistPlaying = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());

                AudioItem currentItem = playlistPlaying ? radio.audioService.getCurrentItem() : AudioItem.empty();
                final int itemCount = radio.playlist.size();

                // isCancelled is checked before each item, so a cancel stops the scan between
                // items; writes already made are kept.
                for (int i = 0; i < itemCount && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);

                    if (item != null) {
                        String key = item.getUri();
                        boolean playing = AudioItem.isSameItem(item, currentItem);

                        // Manage item flag
                        if (radio.audioCacheService.hasItem(key)) {
                            // Update the item cache flag, as necessary
                            CacheItem cacheItem = radio.audioCacheService.getItem(key);

                            // A cached flag is dropped when storage is unreadable or
                            // radio.isCached finds no local copy for the key.
                            if (cacheItem.isCached() && (!storageReadable || !radio.isCached(key))) {
                                radio.audioCacheService.setItemFlag(key, false);
                                dataChanged = true;
                            }

                            // Update items whose status doesn't match the state of the playlist
                            CacheState itemState = cacheItem.getState();

                            // A queued item is sent to download again only when storage is
                            // writable and the item is cacheable and not yet cached; with
                            // unwritable storage a queued item falls to the next test, which
                            // leaves it alone since it is neither playing nor streaming.
                            if (storageWritable && itemState == CacheState.QUEUED) {
                                if (item.isCacheable() && !cacheItem.isCached()) {
                                    radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((itemState == CacheState.PLAYING || itemState == CacheState.STREAMING) && (!playlistPlaying || !playing)) {
                                radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                dataChanged = true;
                            }
                        }

                        // Update playing / streaming state
                        if (playlistPlaying && playing) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    dataChanged = true;
                                } else {
                                    radio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    dataChanged = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(key, CacheState.PAUSED);
                                dataChanged = true;
                            }
                        }
                    }
                }
            } else {
                // Audio service not bound, only the cache flags are updated
                final int itemCount = radio.playlist.size();

                for (int i = 0; i < itemCount && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);

                    if (item != null) {
                        String key = item.getUri();

                        // Manage item flag
                        if (radio.audioCacheService.hasItem(key)) {
                            // Update the item cache flag, as necessary
                            CacheItem cacheItem = radio.audioCacheService.getItem(key);

                            if (cacheItem.isCached() && (!storageReadable || !radio.isCached(key))) {
                                radio.audioCacheService.setItemFlag(key, false);
                                dataChanged = true;
                            }
                        }
                    }
                }
            }
        }

        return dataChanged;
    }

    @Override
    protected final void onCancelled() {
        // NO OP
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The cast holds because doInBackground always returns a boxed boolean, never null.
        Boolean dataChanged = (Boolean) result;

        // A task cancelled after its background work finished skips the refresh.
        if (!isCancelled()) {
            if (dataChanged) {
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Not assigned anywhere in this class, so it must be set before the task runs.
     */
    Radio85041 radio;

}
