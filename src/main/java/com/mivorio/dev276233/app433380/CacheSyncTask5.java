/*
 * Off the UI thread, brings the cache service's records in line with each track of the page's
 * playlist and reports whether any record changed. It unflags cached entries whose files are gone,
 * starts downloads for queued tracks and matches playing states to the playback service.
 * onPostExecute then refreshes the list adapter on the UI thread, but only for a true result.
 */
package com.mivorio.dev276233.app433380;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask5 extends AsyncTask<Object, Object, Object> {
	@Override
	protected final Object doInBackground(final Object[] params) {
    	boolean cacheChanged = false;

        if (radio.playlist != null && radio.audioCacheService != null) {
            final boolean storageReadable = SettingsFlags.isStorageReadable();
            final boolean storageWritable = SettingsFlags.isStorageWritable();

            if (radio.audioService != null) {
			    // The current item counts only when the service plays this same playlist.
			    // Otherwise an empty item is used, so no track matches as active.
			    final boolean isActivePlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
			    final AudioItem activeItem = isActivePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
			
        	    final int upperBound = radio.playlist.size();
        	    // isCancelled is checked before each track, so a cancelled task stops partway and
        	    // keeps the changes already made.
        	    for (int idx = 0; idx < upperBound && !isCancelled(); idx++) {
        		    final AudioItem item = radio.playlist.getItem(idx);
        		    if (item == null) {
        			    continue;
        		    }
				    
        		    final String filePath = item.getUri();
        		    final boolean isActiveItem = AudioItem.isSameItem(item, activeItem);
				    
        		    if (radio.audioCacheService.hasItem(filePath)) {
        			    final CacheItem cacheItem = radio.audioCacheService.getItem(filePath);
        			    if (cacheItem.isCached()) {
				            // A cached entry is unflagged when storage is unreadable or the page
				            // finds no cached file. For example, readable storage with the file
				            // present keeps the flag.
				            final boolean shouldDelete = !(storageReadable && radio.isTrackCached(filePath));
        				    if (shouldDelete) {
        					    radio.audioCacheService.setItemFlag(filePath, false);
        					    cacheChanged = true;
        				    }
        			    }
					
				        final CacheState cacheState = cacheItem.getState(); 
        			    if (storageWritable && cacheState == CacheState.QUEUED) {
        				    // A queued track downloads only when storage is writable, the item is
        				    // cacheable and the cache record itself is not marked cached.
        				    if (item.isCacheable() && !cacheItem.isCached()) {
        					    radio.audioCacheService.download(item.getUri(), false, false);					
        				    }
					    
        			    } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
    								&& (!isActivePlaylist || !isActiveItem)) {
    						// A track still marked playing or streaming that is not the service's
    						// current track is set to stopped.
    						radio.audioCacheService.setStatus(filePath, CacheState.STOPPED);
				            cacheChanged = true;
        			    }
        		    }
				
				    // The active track's state is rewritten on each pass: streaming or playing
				    // while it plays, paused when paused, otherwise left alone. Each rewrite
				    // counts as a change.
				    if (isActivePlaylist && isActiveItem) {
					    if (radio.audioService.isPlaying()) {
                			if (radio.audioService.isStreaming()) {
					        	radio.audioCacheService.setStatus(filePath, CacheState.STREAMING);
				                cacheChanged = true;
                			} else {
					        	radio.audioCacheService.setStatus(filePath, CacheState.PLAYING);
				                cacheChanged = true;
                			}
					    } else if (radio.audioService.isPaused()) {
        					radio.audioCacheService.setStatus(filePath, CacheState.PAUSED);
                            cacheChanged = true;
					    }
				    }
        	    }
            } else {
        	    // With no playback service, only stale cache flags are cleared, and no states or
        	    // downloads are touched.
        	    final int upperBound = radio.playlist.size();
        	    for (int idx = 0; idx < upperBound && !isCancelled(); idx++) {
        		    final AudioItem item = radio.playlist.getItem(idx);
        		    if (item == null) {
        			    continue;
        		    }
				    
        		    final String filePath = item.getUri();
        		    if (radio.audioCacheService.hasItem(filePath)) {
        			    final CacheItem cacheItem = radio.audioCacheService.getItem(filePath);
        			    if (cacheItem.isCached()) {
				            final boolean shouldDelete = !(storageReadable && radio.isTrackCached(filePath));
        				    if (shouldDelete) {
        					    radio.audioCacheService.setItemFlag(filePath, false);
        					    cacheChanged = true;
        				    }
        			    }
        		    }
        	    }
            }
        }
    	
		return new Boolean(cacheChanged);
	}
	
	@Override
	protected final void onPostExecute(final Object result) {
		final Boolean updateUi = (Boolean)result;
		
		if (!isCancelled() && updateUi.booleanValue()) {
            final BaseAdapter playlistAdapter = (BaseAdapter)radio.getListAdapter();
            if (playlistAdapter != null) {
				playlistAdapter.notifyDataSetChanged();
			}
        }
	}
	
	@Override
	protected final void onCancelled() {
		return;
	}
	
	Radio90062 radio;
}
