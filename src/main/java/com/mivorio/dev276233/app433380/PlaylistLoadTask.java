/*
 * Reconciles, off the UI thread, the cache service's entry for each item of radio's playlist with
 * file availability and with the player service. doInBackground walks the playlist once. It clears
 * cached flags that cannot be confirmed, starts downloads for queued items, resets stale play
 * states and copies the current item's play state. Its Boolean result reaches onPostExecute on the
 * UI thread, which redraws the list only when an entry was written.
 */
package com.mivorio.dev276233.app433380;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass over Radio85032's playlist that checks each item's cache entry against file
 * availability and against what the player service is doing. The result says whether the list
 * must be redrawn. Written on the model of its pair partner Radio85033's CacheStatusTask; the
 * radio field must be set before execute.
 */
final class PlaylistLoadTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Reads radio's playlist and services directly and returns TRUE only if at least one cache
     * entry's flag or status was written during the pass.
     */
    @Override
    protected final Boolean doInBackground(Void... params) {
        // Without both a playlist and a bound cache service there is nothing to compare.
        if (radio.playlist == null || radio.audioCacheService == null) {
            return Boolean.FALSE;
        }

        // Both settings are read once, so the whole pass uses one consistent pair of values.
        boolean storageReadable = SettingsFlags.isStorageReadable();
        boolean storageWritable = SettingsFlags.isStorageWritable();
        // Every flag or status write sets this, even when the current item's status is rewritten
        // with the value it already had. So a pass over a playing item always reports a change.
        boolean isDirty = false;

        // Only when the service plays this same playlist can one of these items be the current
        // one; without a service, only availability is checked and no play states are touched.
        boolean isCurrentPlaylist = radio.audioService != null
                && radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
        // When the playlists differ, the empty item takes the place of the service's current item.
        // The current-item branch below is guarded by isCurrentPlaylist as well.
        AudioItem currentItem = isCurrentPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
        // The size is taken once. Cancellation is checked before each item, so a cancelled pass
        // stops between items and keeps the writes already made.
        int count = radio.playlist.size();

        for (int i = 0; i < count && !isCancelled(); i++) {
            AudioItem item = radio.playlist.getItem(i);
            // Null entries are skipped without any cache access.
            if (item == null) {
                continue;
            }
            // The URI is the key for every cache service call on this item.
            String itemId = item.getUri();
            boolean isCurrentAudio = AudioItem.isSameItem(item, currentItem);

            if (radio.audioCacheService.hasItem(itemId)) {
                CacheItem cacheItem = radio.audioCacheService.getItem(itemId);
                // A cached entry whose file cannot be confirmed is taken out of the cache.
                if (cacheItem.isCached() && !(storageReadable && radio.isCached(itemId))) {
                    // Example: with storage not readable, every entry marked cached loses its flag
                    // whether or not its file exists, because the && stops before radio.isCached
                    // is called.
                    radio.audioCacheService.setItemFlag(itemId, false);
                    isDirty = true;
                }
                // Queued downloads and stale play states are handled only while a player service
                // is bound.
                if (radio.audioService != null) {
                    CacheState cacheState = cacheItem.getState();
                    // With storage not writable, a QUEUED entry falls through both branches and
                    // stays queued. It is never reset to STOPPED.
                    if (storageWritable && cacheState == CacheState.QUEUED) {
                        // A queued cacheable item starts downloading unless it is already cached.
                        if (item.isCacheable() && !cacheItem.isCached()) {
                            // Starting a download does not set isDirty, so this alone causes no
                            // redraw.
                            radio.audioCacheService.download(itemId, false, false);
                        }
                    } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
                            && (!isCurrentPlaylist || !isCurrentAudio)) {
                        // A play state left on an item that is not the player's current one.
                        radio.audioCacheService.setStatus(itemId, CacheState.STOPPED);
                        isDirty = true;
                    }
                }
            }

            // The current item's record follows the player: streaming, playing or paused.
            if (isCurrentPlaylist && isCurrentAudio) {
                // This runs even for items that have no cache entry. isCurrentPlaylist being true
                // means audioService was non-null when the pass began.
                if (radio.audioService.isPlaying()) {
                    radio.audioCacheService.setStatus(itemId,
                            radio.audioService.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
                    isDirty = true;
                } else if (radio.audioService.isPaused()) {
                    // A service that is neither playing nor paused writes nothing, so the current
                    // item keeps its state.
                    radio.audioCacheService.setStatus(itemId, CacheState.PAUSED);
                    isDirty = true;
                }
            }
        }
        return Boolean.valueOf(isDirty);
    }

    /**
     * Runs on the UI thread with the value doInBackground returned, which is never null.
     */
    @Override
    protected final void onPostExecute(Boolean result) {
        // A cancelled task must not touch the adapter; the list is redrawn only after a change.
        if (!isCancelled() && result.booleanValue()) {
            // The cast needs the list adapter to be a BaseAdapter; any other ListAdapter type
            // throws ClassCastException.
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The same reference is read on the background thread and then on the UI thread.
     */
    Radio85032 radio;
}
