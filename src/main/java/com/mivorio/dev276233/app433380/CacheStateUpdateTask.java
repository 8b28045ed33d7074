/*
 * Runs off the UI thread to bring the cache service's records in line with the playlist and
 * playback state of the Radio85040 screen. If anything changed, it refreshes the list on the UI
 * thread. The radio field must be set before execute, because the empty constructor leaves it
 * null. Each pass walks the playlist once, stops early when cancelled, and returns a Boolean that
 * tells onPostExecute whether to notify the adapter.
 */
package com.mivorio.dev276233.app433380;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateUpdateTask extends AsyncTask {
    Radio85040 radio;

    CacheStateUpdateTask() {
    }

    protected final void onCancelled() {
    }

    // Brings the cache entries of the playlist in line with the current playback state.
    protected final Object doInBackground(Object[] params) {
        boolean playlistModified = false;
        // Without a playlist or a cache service there is nothing to reconcile, so the task reports
        // no change.
        if (radio.playlist == null || radio.audioCacheService == null) {
            if (radio.playlist != null) {
                AudioCacheService audioCacheService = radio.audioCacheService;
            }
            return new Boolean(playlistModified);
        }
        // Storage state is read once per run. If storage is unreadable, every cached entry found
        // for a playlist item is unflagged as stale.
        boolean storageReadable = SettingsFlags.isStorageReadable();
        boolean storageWritable = SettingsFlags.isStorageWritable();
        // With no audio service, only stale cached flags are cleared, since queueing downloads and
        // changing statuses need the playback state used below.
        if (radio.audioService == null) {
            int n = radio.playlist.size();
            int i = 0;
            while (i < n && !isCancelled()) {
                AudioItem playlistItem = radio.playlist.getItem(i);
                if (playlistItem != null) {
                    String uri = playlistItem.getUri();
                    if (radio.audioCacheService.hasItem(uri) && radio.audioCacheService.getItem(uri).isCached() && !(storageReadable && radio.isCached(uri))) {
                        radio.audioCacheService.setItemFlag(uri, false);
                        playlistModified = true;
                    }
                }
                i++;
            }
            return new Boolean(playlistModified);
        }
        // playing is true only when the service holds the same playlist. Otherwise each item is
        // compared against AudioItem.empty().
        boolean playing = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
        AudioItem playingItem = playing ? radio.audioService.getCurrentItem() : AudioItem.empty();
        int n = radio.playlist.size();
        int i = 0;
        while (i < n && !isCancelled()) {
            AudioItem playlistItem = radio.playlist.getItem(i);
            if (playlistItem != null) {
                String uri = playlistItem.getUri();
                boolean isCurrent = AudioItem.isSameItem(playlistItem, playingItem);
                if (radio.audioCacheService.hasItem(uri)) {
                    CacheItem cacheItem = radio.audioCacheService.getItem(uri);
                    if (cacheItem.isCached() && !(storageReadable && radio.isCached(uri))) {
                        radio.audioCacheService.setItemFlag(uri, false);
                        playlistModified = true;
                    }
                    CacheState state = cacheItem.getState();
                    // A queued entry is downloaded only while storage is writable and the item is
                    // cacheable and not from a local source.
                    if (storageWritable && state == CacheState.QUEUED) {
                        if (playlistItem.isCacheable() && !playlistItem.getSourceType().isLocal()) {
                            radio.audioCacheService.download(playlistItem.getUri(), false, false);
                        }
                    } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!playing || !isCurrent)) {
                        radio.audioCacheService.setStatus(uri, CacheState.STOPPED);
                        playlistModified = true;
                    }
                }
                // This runs even without a cache record. The current item gets STREAMING, PLAYING
                // or PAUSED, and a service that is neither playing nor paused leaves it unchanged.
                // Each such pass reports a change, so the list refreshes on every run while a
                // track plays or is paused.
                if (playing && isCurrent) {
                    if (radio.audioService.isPlaying()) {
                        if (radio.audioService.isStreaming()) {
                            radio.audioCacheService.setStatus(uri, CacheState.STREAMING);
                            playlistModified = true;
                        } else {
                            radio.audioCacheService.setStatus(uri, CacheState.PLAYING);
                            playlistModified = true;
                        }
                    } else if (radio.audioService.isPaused()) {
                        radio.audioCacheService.setStatus(uri, CacheState.PAUSED);
                        playlistModified = true;
                    }
                }
            }
            i++;
        }
        return new Boolean(playlistModified);
    }

    protected final void onPostExecute(Object result) {
        Boolean playlistModified = (Boolean) result;
        // A cancelled task skips the refresh even if its background pass already changed entries.
        if (!isCancelled() && playlistModified.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
