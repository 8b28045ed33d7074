package com.mivorio.dev276233.app433380;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass over the playlist that syncs each cached item's pin flag and play state with the
 * audio service. The result tells onPostExecute whether anything changed.
 */
final class CacheRefreshTask extends AsyncTask<Object, String, Object> {
    /**
     * Has no constructor argument, so it must be assigned before execute(), or doInBackground
     * fails.
     */
    Radio85037 radio;
    
    @Override
    protected Object doInBackground(Object... params) {
        boolean itemsAdded = false;
        
        // Both a playlist and the cache service are needed; otherwise the result is false and the
        // list is not refreshed.
        if(radio.playlist != null && radio.cacheService != null) {
            boolean storageReadable = SettingsFlags.isStorageReadable();
            boolean storageWritable = SettingsFlags.isStorageWritable();
            int count;

            if(radio.audioService != null) {
                boolean samePlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                // If the service plays another playlist, no item here counts as current.
                // AudioItem.empty() only fills the isSameItem argument.
                AudioItem currentTrack = samePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                count = radio.playlist.size();

                for(int index = 0; index < count; index += 1) {
                    // Cancellation is checked per item. A cancelled pass can leave earlier items
                    // updated and later ones untouched.
                    if(isCancelled()) break;

                    AudioItem item = radio.playlist.getItem(index);
                    if(item != null) {
                        String id = item.getUri();
                        boolean track = AudioItem.isSameItem(item, currentTrack);

                        // If this item is in the cache, clear its pinned flag
                        // unless it should be kept
                        if(radio.cacheService.hasItem(id)) {
                            CacheItem cache = radio.cacheService.getItem(id);

                            // A pinned item loses its pin unless storageReadable is on and isTrackCached
                            // holds for its id.
                            if(cache.isCached() && !(storageReadable && radio.isTrackCached(id))) {
                                radio.cacheService.setItemFlag(id, false);
                                itemsAdded = true;
                            }

                            // Any item left PLAYING or STREAMING that is not the service's current
                            // track is forced back to STOPPED.
                            CacheState state = cache.getState();

                            // If cache state is queued and the storage is writable, make sure the
                            // file is being downloaded
                            if(storageWritable && state == CacheState.QUEUED) {
                                // A queued item is sent to download only if it is downloadable and
                                // not yet complete.
                                if(item.isCacheable() && !cache.isCached()) {
                                    radio.cacheService.download(item.getUri(), false, false);
                                }
                            }
                            else if(state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // If the item is not the current track of the playing
                                // playlist, make sure it's not left in playing or
                                // streaming state.
                                if(!samePlaylist || !track) {
                                    // force state off
                                    radio.cacheService.setStatus(id, CacheState.STOPPED);
                                    itemsAdded = true;
                                }
                            }
                        }

                        // If playing, update play state
                        if(samePlaylist && track) {
                            // The current track gets STREAMING or PLAYING while playing, and
                            // PAUSED while paused. In any other state its status is left as it is.
                            if(radio.audioService.isPlaying()) {
                                if(radio.audioService.isStreaming()) {
                                    radio.cacheService.setStatus(id, CacheState.STREAMING);
                                    itemsAdded = true;
                                }
                                else {
                                    radio.cacheService.setStatus(id, CacheState.PLAYING);
                                    itemsAdded = true;
                                }
                            }
                            else if(radio.audioService.isPaused()) {
                                radio.cacheService.setStatus(id, CacheState.PAUSED);
                                itemsAdded = true;
                            }
                        }
                    }
                }
            }
            else {
                // Without the audio service, only make sure the pinned
                // flag is set properly

                count = radio.playlist.size();
                // Applies the same pin rule as above without touching play states.
                for(int index = 0; index < count; index += 1) {
                    if(isCancelled()) break;

                    AudioItem item = radio.playlist.getItem(index);
                    if(item != null) {
                        String id = item.getUri();

                        if(radio.cacheService.hasItem(id)) {
                            CacheItem cache = radio.cacheService.getItem(id);

                            if(cache.isCached() && !(storageReadable && radio.isTrackCached(id))) {
                                radio.cacheService.setItemFlag(id, false);
                                itemsAdded = true;
                            }
                        }
                    }
                }
            }
        }
        else {
            if(radio.playlist != null && radio.cacheService != null) {
            }
        }
        
        return new Boolean(itemsAdded);
    }
    
    @Override
    protected void onCancelled() {
        // Nothing to do on cancel
    }
    
    @Override
    protected void onPostExecute(Object result) {
        Boolean itemsAdded = (Boolean)result;
        
        // A cancelled task or an unchanged cache skips the refresh. The list adapter must be a
        // BaseAdapter.
        if(!isCancelled() && itemsAdded) {
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if(adapter != null) adapter.notifyDataSetChanged();
        }
    }
}
