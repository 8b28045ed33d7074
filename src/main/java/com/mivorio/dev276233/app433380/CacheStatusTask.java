package com.mivorio.dev276233.app433380;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Background pass over the playlist that checks each item's cache entry against file availability
 * and against what the player service is doing. The Boolean result tells onPostExecute whether the
 * list must be redrawn. The radio field is read on a worker thread, so it must be set before
 * execute.
 */
final class CacheStatusTask extends AsyncTask {

    //region Public Methods

    @Override
    protected final Object doInBackground(Object[] voids) {
        // Do not attempt to update if the necessary objects are not available.
        if (radio.playlist == null || radio.audioCacheService == null) {
            if (radio.playlist != null) {
                AudioCacheService service = radio.audioCacheService;
            }

            // Returning false rather than null keeps the unboxing in onPostExecute from failing.
            return new Boolean(false);
        }

        // Get current settings.
        boolean storageReadable =
                SettingsFlags.isStorageReadable();
        // Both settings are read once, so the whole pass uses one consistent pair of values.
        boolean storageWritable = SettingsFlags.isStorageWritable();

        boolean isDirty = false;

        if (radio.audioService != null) {
            // Only when the service plays this same playlist can one of these items be the current
            // one; otherwise the placeholder from AudioItem.empty() is compared instead.
            boolean isCurrentPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
            AudioItem currentItem = isCurrentPlaylist ? radio.audioService.getCurrentItem()
                    : AudioItem.empty();
            // The size is read once, so the loop bound does not follow later changes to the
            // playlist.
            int count = radio.playlist.size();

            for (int i = 0; i < count; i++) {
                // Stop looping if the task has been cancelled.
                if (isCancelled()) {
                    // Breaking keeps changes already made. After a cancel, AsyncTask calls
                    // onCancelled instead of onPostExecute, so no refresh follows.
                    break;
                }

                // If the item is invalid, then move on.
                AudioItem item = radio.playlist.getItem(i);
                if (item == null) {
                    continue;
                }

                // Test if the item is the current audio, if any.
                String itemId = item.getUri();
                boolean isCurrentAudio = AudioItem.isSameItem(item, currentItem);

                // If the media item has a status, check that the associated file is downloaded.
                // If not, then optionally delete it.
                if (radio.audioCacheService.hasItem(itemId)
                        == true) {
                    CacheItem cacheItem = radio.audioCacheService.getItem(itemId);

                    // Only entries marked as cached are checked for availability; other entries
                    // are left as they are.
                    if (cacheItem.isCached()) {
                        // If the cached media cannot be confirmed as available, then remove it
                        // from the cache.
                        boolean isAvailable = (storageReadable &&
                                radio.isCached(itemId)) == true;

                        if (!isAvailable) {
                            // Remove the media item from the cache.
                            radio.audioCacheService.setItemFlag(itemId, false);
                            // Any change to a cache entry marks the pass dirty so the adapter is
                            // refreshed afterwards.
                            isDirty = true;
                        }
                    }

                    // If the media is streaming or cached, and it is not the current media item
                    // for the player service, then update the cache state. Ignore items from other
                    // playlists that may be playing.
                    CacheState cacheState = cacheItem.getState();

                    // With the setting on, a queued downloadable item starts downloading here
                    // unless it is already cached, so repeated passes do not start it twice.
                    if (storageWritable &&
                            cacheState == CacheState.QUEUED) {
                        if (item.isCacheable() == true) {
                            if (!cacheItem.isCached()) {
                                radio.audioCacheService.download(item.getUri(), false, false);
                            }
                        }
                    } else if (cacheState == CacheState.PLAYING ||
                            cacheState == CacheState.STREAMING) {
                        // A PLAYING or STREAMING state left on an item that is no longer the
                        // player's current one is reset to STOPPED.
                        if (!isCurrentPlaylist || !isCurrentAudio) {
                            radio.audioCacheService.setStatus(itemId, CacheState.STOPPED);
                            isDirty = true;
                        }
                    }
                }

                // Check if the track is currently playing.
                if (isCurrentPlaylist && isCurrentAudio) {
                    // Update the cache state to reflect whether the track is streaming or playing.
                    if (radio.audioService.isPlaying() == true) {
                        // The current item's state is rewritten on every pass while it plays or is
                        // paused, so the pass is dirty each time. A current item that is neither
                        // playing nor paused is left unchanged.
                        if (radio.audioService.isStreaming()) {
                            radio.audioCacheService.setStatus(itemId, CacheState.STREAMING);
                            isDirty = true;
                        } else {
                            radio.audioCacheService.setStatus(itemId, CacheState.PLAYING);
                            isDirty = true;
                        }
                    } else if (radio.audioService.isPaused()) {
                        radio.audioCacheService.setStatus(itemId, CacheState.PAUSED);
                        isDirty = true;
                    }
                }
            }
        } else {
            // No audio service, only check the cached items for availability.
            int count = radio.playlist.size();

            // Without a player service, only availability is checked and no play states are
            // touched.
            for (int i = 0; i < count; i++) {
                // Stop looping if the task has been cancelled.
                if (isCancelled()) {
                    break;
                }

                // If the item is invalid, then move on.
                AudioItem item = radio.playlist.getItem(i);
                if (item == null) {
                    continue;
                }

                // If the media item has a status, check that the associated file is downloaded.
                // If not, then optionally delete it.
                String itemId = item.getUri();

                if (radio.audioCacheService.hasItem(itemId)
                        == true) {
                    CacheItem cacheItem = radio.audioCacheService.getItem(itemId);

                    if (cacheItem.isCached()) {
                        // If the cached media cannot be confirmed as available, then remove it
                        // from the cache.
                        boolean isAvailable = (storageReadable &&
                                radio.isCached(itemId)) == true;

                        if (!isAvailable) {
                            // Remove the media item from the cache.
                            radio.audioCacheService.setItemFlag(itemId, false);
                            isDirty = true;
                        }
                    }
                }
            }
        }

        // True when at least one cache entry changed during this pass.
        return new Boolean(isDirty);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // A cancelled task must not touch the adapter.
        if (!isCancelled()) {
            Boolean isDirty = (Boolean)result;
            if (isDirty) {
                // If any changes were made to the underlying data set, then notify the data set
                // observers of the change.
                ListAdapter adapter = radio.getListAdapter();
                // The adapter may be absent. When present, it must be a BaseAdapter or the cast
                // fails.
                if (adapter != null) {
                    ((BaseAdapter)adapter).notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }

    //endregion

    //region Properties

    Radio85033 radio;

    //endregion

}
