/*
 * Walks the owner's playlist on a worker thread and updates each item's record in the cache
 * service in place: its cached flag, its play status and any queued download. It compares each
 * record with storage and with the bound player. doInBackground reads owner.playlist,
 * owner.audioService and owner.audioCacheService directly, so the UI thread shares them for the
 * whole pass. AsyncTask hands its Boolean to onPostExecute on the UI thread, which refreshes the
 * list only on a change. owner must be set before execute, because no method checks it for null.
 */
package com.mivorio.dev276233.app433380;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings the cache service's per-item records in line with the owner's
 * playlist and the player's state. The result says whether any record changed.
 */
final class Radio90070CacheRefreshTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * The screen this pass reads and writes. It is assigned from outside after construction and is
     * read on both the worker and UI threads.
     */
    Radio90070 owner;

    @Override
    protected Boolean doInBackground(Void... params) {
        // Without both a playlist and a bound cache service there is nothing to compare, so no
        // change is reported.
        if (owner.playlist == null || owner.audioCacheService == null) {
            return new Boolean(false);
        }

        // Both storage flags are read once per pass, so every item is judged against the same
        // snapshot even if a setting changes mid-loop.
        boolean storageReadable = SettingsFlags.isStorageReadable();
        boolean storageWritable = SettingsFlags.isStorageWritable();
        boolean changed = false;

        // With a player bound, play states can be set from live playback. Otherwise only the
        // cached flags are touched.
        if (owner.audioService != null) {
            Playlist current = owner.audioService.getPlaylist();
            // usingCurrentPlaylist gates both the stopped reset and the copy of the player's live
            // state further down.
            boolean usingCurrentPlaylist = owner.playlist.isSamePlaylist(current);
            // When the player holds another playlist, the check runs against an empty item, so no
            // entry here counts as active.
            AudioItem activeItem = usingCurrentPlaylist ? owner.audioService.getCurrentItem() : AudioItem.empty();
            int count = owner.playlist.size();

            for (int i = 0; i < count; i++) {
                // Checked on every item so a cancel stops the pass early. Changes already made
                // stay and are reported.
                if (isCancelled()) {
                    return new Boolean(changed);
                }

                AudioItem item = owner.playlist.getItem(i);
                // A null entry is skipped and does not end the pass.
                if (item == null) {
                    continue;
                }

                String uri = item.getUri();
                // isActive marks the single entry that matches the player's current item. Only
                // that entry may keep a playing or streaming record.
                boolean isActive = AudioItem.isSameItem(item, activeItem);

                if (owner.audioCacheService.hasItem(uri)) {
                    CacheItem info = owner.audioCacheService.getItem(uri);
                    // The cached flag is cleared when storage can't be read or the owner no longer
                    // finds the file. For example, with storageReadable false every cached record
                    // is cleared without calling owner.isCached.
                    if (info.isCached() && !(storageReadable && owner.isCached(uri))) {
                        owner.audioCacheService.setItemFlag(uri, false);
                        changed = true;
                    }

                    // The two branches are exclusive, so a queued record is never reset to stopped
                    // in the same pass.
                    CacheState localState = info.getState();
                    // A queued download starts only for cacheable, non-local items. Starting one
                    // does not count as a change.
                    if (localState == CacheState.QUEUED && storageWritable && item.isCacheable() && !item.getSourceType().isLocal()) {
                        owner.audioCacheService.download(item.getUri(), false, false);
                    } else if ((localState == CacheState.PLAYING || localState == CacheState.STREAMING) &&
                            (!usingCurrentPlaylist || !isActive)) {
                        // An item that is not the player's current one cannot be playing, so its
                        // playing or streaming record is set to stopped.
                        owner.audioCacheService.setStatus(uri, CacheState.STOPPED);
                        changed = true;
                    }
                }

                // Runs after the reset above, so the active item ends with the player's real
                // state. If the player is neither playing nor paused, the record is left as it is.
                if (usingCurrentPlaylist && isActive) {
                    // isPlaying is tested before isPaused, so a player that reports both is
                    // recorded as playing or streaming.
                    if (owner.audioService.isPlaying()) {
                        if (owner.audioService.isStreaming()) {
                            owner.audioCacheService.setStatus(uri, CacheState.STREAMING);
                            changed = true;
                        } else {
                            owner.audioCacheService.setStatus(uri, CacheState.PLAYING);
                            changed = true;
                        }
                    } else if (owner.audioService.isPaused()) {
                        owner.audioCacheService.setStatus(uri, CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
        } else {
            // Without a player, no status is reset or copied and no queued download starts. Only
            // stale cached flags are cleared, by the same rule as above.
            int count = owner.playlist.size();
            for (int i = 0; i < count; i++) {
                if (isCancelled()) {
                    return new Boolean(changed);
                }

                AudioItem item = owner.playlist.getItem(i);
                if (item == null) {
                    continue;
                }

                String uri = item.getUri();
                if (owner.audioCacheService.hasItem(uri)) {
                    CacheItem info = owner.audioCacheService.getItem(uri);
                    if (info.isCached() && !(storageReadable && owner.isCached(uri))) {
                        owner.audioCacheService.setItemFlag(uri, false);
                        changed = true;
                    }
                }
            }
        }

        return new Boolean(changed);
    }

    /**
     * Runs on the UI thread with the value doInBackground returned. AsyncTask normally calls
     * onCancelled instead after a cancel.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        // A cancelled task must not touch the list.
        if (isCancelled()) {
            return;
        }

        // The list is redrawn only when some record changed.
        if (result.booleanValue()) {
            // This cast assumes the list adapter is a BaseAdapter.
            BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
            if (adapter != null) {
                // Makes the list query the adapter again, so rows show the updated flags and
                // statuses.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Empty on purpose: records changed before the cancel stay as they are, and the list is not
     * refreshed.
     */
    @Override
    protected void onCancelled() {
    }
}
