/*
 * Runs through the playlist of a Radio85020 in the background and brings each cache entry into
 * line with the storage and the playback service. With a playback service it clears stale cached
 * flags, restarts downloads of queued items, stops entries left PLAYING or STREAMING and copies
 * the current track's state; without one it only clears flags. The result is a Boolean, and
 * onPostExecute, on the main thread, refreshes the list adapter when it is true.
 */
package com.mivorio.dev276233.app433380;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Updates the cache states of the playlist items in the background.
 */
final class AudioSamplerTask extends AsyncTask {
    /**
     * Must be set before execute, since doInBackground uses it without a null check.
     */
    Radio85020 radio;

    /**
     * Returns Boolean true when any cache entry was changed. When there is no playlist or no cache
     * service, nothing is touched and false is returned.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        // Stays false unless some entry is changed; only then does onPostExecute refresh the list.
        boolean changed = false;

        if (radio.playlist != null && radio.audioCacheService != null) {
            // The storage flags are read once per run, so a change during the loop is not seen
            // until the next run.
            final boolean storageReadable = SettingsFlags.isStorageReadable();
            final boolean storageWritable = SettingsFlags.isStorageWritable();
            if (radio.audioService != null) {
                boolean syncState;
                AudioItem activeItem;

                // The service's current item is used only when both sides hold the same playlist.
                // Otherwise each item is compared with AudioItem.empty().
                syncState = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                if (syncState) {
                    // The service's current item is taken once, before the loop, and every item is
                    // compared with it.
                    activeItem = radio.audioService.getCurrentItem();
                } else {
                    activeItem = AudioItem.empty();
                }

                int whichItem;
                final int count = radio.playlist.size();
                // isCancelled is checked before each item, so a cancel stops the loop midway.
                // Entries already changed stay changed.
                for (whichItem = 0; whichItem < count && !isCancelled(); whichItem++) {
                    boolean isCurrentTrack;
                    AudioItem item;
                    String key;

                    item = radio.playlist.getItem(whichItem);
                    // Null playlist entries are skipped.
                    if (item != null) {
                        key = item.getUri();
                        // Matching goes by AudioItem.equals: URI, title, description and type.
                        isCurrentTrack = AudioItem.isSameItem(item, activeItem);

                        if (radio.audioCacheService.hasItem(key)) {
                            final CacheItem cacheItem = radio.audioCacheService.getItem(key);
                            if (cacheItem.isCached()) {
                                // A cached entry keeps its cached flag only when the storage is
                                // readable and its file is there (isCached). In every other case
                                // the flag is cleared.
                                final boolean userAuth = storageReadable && Radio85020.isCached(radio, key);

                                if (!userAuth) {
                                    radio.audioCacheService.setItemFlag(key, false);
                                    changed = true;
                                }
                            }

                            final CacheState itemState = cacheItem.getState();
                            // With writable storage, a queued item that is cacheable and not
                            // cached yet is downloaded again.
                            if (storageWritable && itemState == CacheState.QUEUED) {
                                if (item.isCacheable() && !cacheItem.isCached()) {
                                    // Starting a download does not set changed on its own.
                                    radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if (itemState == CacheState.PLAYING || itemState == CacheState.STREAMING) {
                                // This equals !syncState || !isCurrentTrack. PLAYING or STREAMING
                                // on any item other than the synced current track becomes STOPPED.
                                if (!syncState || (syncState && !isCurrentTrack)) {
                                    radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // The current track takes its state from the service: STREAMING, PLAYING
                        // or PAUSED. Any other service state leaves the entry as it is.
                        if (syncState && isCurrentTrack) {
                            // isPlaying is checked first, so a service reporting both playing and
                            // paused yields STREAMING or PLAYING. changed is set even when the
                            // entry already held that state, so every run during playback or pause
                            // refreshes the list.
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    radio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without the playback service, only cached flags are updated and playback states
                // are left alone.
                int count;
                AudioItem item;
                String key;

                int i = 0;
                count = radio.playlist.size();
                // The same cancel check as in the loop above.
                for (i = 0; i < count && !isCancelled(); i++) {
                    item = radio.playlist.getItem(i);
                    if (item != null) {
                        key = item.getUri();
                        if (radio.audioCacheService.hasItem(key)) {
                            final CacheItem cacheItem = radio.audioCacheService.getItem(key);
                            if (cacheItem.isCached()) {
                                final boolean userAuth = storageReadable && Radio85020.isCached(radio, key);

                                if (!userAuth) {
                                    radio.audioCacheService.setItemFlag(key, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }

            // A Boolean object is needed because the raw AsyncTask passes the result as Object.
            return new Boolean(changed);
        }

        return new Boolean(changed);
    }

    @Override
    protected void onCancelled() {
    }

    /**
     * The list is refreshed only when the task was not cancelled and something changed. A missing
     * adapter is skipped.
     */
    @Override
    protected void onPostExecute(Object result) {
        // doInBackground always returns a Boolean, so the cast and unboxing never meet null.
        final Boolean notify = (Boolean) result;
        if (!isCancelled() && notify.booleanValue()) {
            final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
