package com.mivorio.dev276233.app433380;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Updates the cache states of the playlist items in the background.
 */
final class CacheStateRefreshTask extends AsyncTask {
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
        boolean changed = false;

        if (radio.playlist != null && radio.audioCacheService != null) {
            final boolean autoRemove = SettingsFlags.isAutoRemoveEnabled();
            final boolean playAfterLoad = SettingsFlags.isPlayAfterLoadEnabled();
            if (radio.audioService != null) {
                boolean syncState;
                AudioItem activeItem;

                // The service's current item is used only when both sides hold the same playlist.
                // Otherwise each item is compared with AudioItem.empty().
                syncState = radio.playlist.isSameAs(radio.audioService.getPlaylist());
                if (syncState) {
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

                    item = radio.playlist.get(whichItem);
                    if (item != null) {
                        key = item.getKey();
                        isCurrentTrack = item.isSameAs(activeItem);

                        if (radio.audioCacheService.contains(key)) {
                            final CacheItem cacheItem = radio.audioCacheService.get(key);
                            if (cacheItem.isCached()) {
                                // A cached entry keeps its cached flag only when auto-remove is on
                                // and isCacheItemInPlaylist(key) is true. In every other case the
                                // flag is cleared.
                                final boolean userAuth = autoRemove && radio.isCacheItemInPlaylist(key);

                                if (!userAuth) {
                                    radio.audioCacheService.setCached(key, false);
                                    changed = true;
                                }
                            }

                            final CacheState itemState = cacheItem.getState();
                            // With play-after-load on, a queued item that is cacheable and not
                            // fully cached is enqueued again.
                            if (playAfterLoad && itemState == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getCacheInfo().isComplete()) {
                                    radio.audioCacheService.enqueue(item.getKey(), false, false);
                                }
                            } else if (itemState == CacheState.PLAYING || itemState == CacheState.STREAMING) {
                                // This equals !syncState || !isCurrentTrack. PLAYING or STREAMING
                                // on any item other than the synced current track becomes STOPPED.
                                if (!syncState || (syncState && !isCurrentTrack)) {
                                    radio.audioCacheService.setState(key, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // The current track takes its state from the service: STREAMING, PLAYING
                        // or PAUSED. Any other service state leaves the entry as it is.
                        if (syncState && isCurrentTrack) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setState(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    radio.audioCacheService.setState(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setState(key, CacheState.PAUSED);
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
                for (i = 0; i < count && !isCancelled(); i++) {
                    item = radio.playlist.get(i);
                    if (item != null) {
                        key = item.getKey();
                        if (radio.audioCacheService.contains(key)) {
                            final CacheItem cacheItem = radio.audioCacheService.get(key);
                            if (cacheItem.isCached()) {
                                final boolean userAuth = autoRemove && radio.isCacheItemInPlaylist(key);

                                if (!userAuth) {
                                    radio.audioCacheService.setCached(key, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }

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
        final Boolean notify = (Boolean) result;
        if (!isCancelled() && notify.booleanValue()) {
            final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
