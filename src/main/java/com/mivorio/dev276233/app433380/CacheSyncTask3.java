/*
 * Background pass for a Radio85030 screen that brings each playlist entry's cache record in line
 * with storage and with the playback service's current item. doInBackground reads the radio's
 * playlist, audioCacheService and audioService fields and steps through the entries until the end
 * or a cancel. It returns whether any record changed. onPostExecute then refreshes the list
 * adapter only for a true result on a task that wasn't cancelled.
 */
package com.mivorio.dev276233.app433380;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask3 extends AsyncTask
{
    /**
     * Result is Boolean true if any flag or state was rewritten. A missing playlist or cache
     * service makes it false with no work done.
     */
    @Override
    protected final Object doInBackground(Object params[])
    {
        boolean changed;
        if(radio.playlist != null && radio.audioCacheService != null)
        {
            boolean storageReadable = SettingsFlags.isStorageReadable();
            boolean storageWritable = SettingsFlags.isStorageWritable();
            // Two paths follow. With the playback service present, flags, queued downloads and
            // play states are all handled. Without it, only stale cached flags are cleared.
            if(radio.audioService != null)
            {
                boolean isCurrentPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                // When another playlist is loaded in the service, AudioItem.empty() is used so no
                // item here counts as current.
                AudioItem currentItem = isCurrentPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = radio.playlist.size();
                changed = false;
                // The cancel check runs before each entry. Stopping midway keeps the updates
                // already written and skips the rest.
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = radio.playlist.getItem(i);
                    if(item != null)
                    {
                        String key = item.getUri();
                        // Worked out up front because the final play-state block uses it for
                        // entries with or without a cache record.
                        boolean isCurrentItem = AudioItem.isSameItem(item, currentItem);
                        if(radio.audioCacheService.hasItem(key))
                        {
                            CacheItem cacheItem = radio.audioCacheService.getItem(key);
                            // entries marked as cached but not confirmed are reset
                            if(cacheItem.isCached() && (!storageReadable || !radio.isCached(key)))
                            {
                                radio.audioCacheService.setItemFlag(key, false);
                                changed = true;
                            }
                            // The state is read from the same record fetched above, after any flag
                            // reset. A QUEUED entry with writable storage is never also stopped,
                            // because the branches are exclusive.
                            CacheState state = cacheItem.getState();
                            if(storageWritable && state == CacheState.QUEUED)
                            {
                                // Only cacheable items with a non-local source are downloaded. A
                                // queued local or non-cacheable entry is left queued.
                                if(item.isCacheable() && !item.getSourceType().isLocal())
                                {
                                    radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else
                            if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem))
                            {
                                radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This runs after the STOPPED reset and whether or not hasItem(key) was
                        // true. The item now playing ends up STREAMING, PLAYING or PAUSED. When
                        // neither playing nor paused, it keeps whatever state it had.
                        if(isCurrentPlaylist && isCurrentItem)
                        {
                            if(radio.audioService.isPlaying())
                            {
                                if(radio.audioService.isStreaming())
                                {
                                    radio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    radio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if(radio.audioService.isPaused())
                            {
                                radio.audioCacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else
            {
                // No playback service, so play states are not examined. A cached entry is reset if
                // storage is unreadable or radio.isCached denies the file. Unreadable storage
                // resets every cached entry.
                int count = radio.playlist.size();
                changed = false;
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = radio.playlist.getItem(i);
                    if(item != null)
                    {
                        String key = item.getUri();
                        if(radio.audioCacheService.hasItem(key) && radio.audioCacheService.getItem(key).isCached() && (!storageReadable || !radio.isCached(key)))
                        {
                            radio.audioCacheService.setItemFlag(key, false);
                            changed = true;
                        }
                    }
                }
            }
        } else
        {
            if(radio.playlist != null)
            {
                AudioCacheService service = radio.audioCacheService;
            }
            changed = false;
        }
        return new Boolean(changed);
    }

    /**
     * Nothing to undo: a cancelled AsyncTask calls onCancelled instead of onPostExecute, so no
     * list refresh happens.
     */
    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean result = (Boolean)obj;
        // A false result means every record already matched, so the list isn't redrawn.
        if(!isCancelled() && result.booleanValue())
        {
            // A null list adapter is skipped.
            BaseAdapter listAdapter = (BaseAdapter)radio.getListAdapter();
            if(listAdapter != null)
            {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    Radio85030 radio;
}
