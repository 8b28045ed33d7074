/*
 * Walks every entry of the activity's playlist off the UI thread and brings each entry's record in
 * the audio cache service in line with storage and with what the audio service is playing. If any
 * record changed, it then asks the list adapter to redraw on the UI thread. The playlist and both
 * services are read through the shared radio field, which this class never assigns. Without a
 * playlist or a cache service, a run does nothing and reports no change.
 */
package com.mivorio.dev276233.app433380;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Syncs the cache flags and playback states of the playlist items; yields whether anything changed
final class CacheStatusTask2 extends AsyncTask
{
    /**
     * Yields Boolean true once any setItemFlag or setStatus call is made. isCancelled is checked
     * before each entry, so a cancelled run stops partway and returns what it found up to that
     * point.
     */
    protected final Object doInBackground(Object aobj[])
    {
        boolean flag;
label0:
        {
            if(radio.playlist != null && radio.audioCacheService != null)
            {
                // Storage state is read once per run, so a change during the loop is only seen by
                // the next run.
                boolean storageReadable = SettingsFlags.isStorageReadable();
                boolean storageWritable = SettingsFlags.isStorageWritable();
                if(radio.audioService != null)
                {
                    // flag3 is true when the service holds this same playlist, and only then is
                    // the service's current item compared. Otherwise every entry is compared with
                    // AudioItem.empty(). flag4 is only acted on together with flag3.
                    boolean flag3 = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                    AudioItem audioitem;
                    int i;
                    if(flag3)
                    {
                        audioitem = radio.audioService.getCurrentItem();
                    } else
                    {
                        audioitem = AudioItem.empty();
                    }
                    i = radio.playlist.size();
                    flag = false;
                    for(int j = 0; j < i && !isCancelled(); j++)
                    {
                        AudioItem audioitem1 = radio.playlist.getItem(j);
                        // Null entries are skipped, but the index still advances.
                        if(audioitem1 != null)
                        {
                            String s = audioitem1.getUri();
                            boolean flag4 = AudioItem.isSameItem(audioitem1, audioitem);
                            if(radio.audioCacheService.hasItem(s))
                            {
                                CacheItem cacheitem = radio.audioCacheService.getItem(s);
                                if(cacheitem.isCached())
                                {
                                    boolean flag5;
                                    // A cached entry loses its cached flag when storage is
                                    // unreadable or isCached returns false.
                                    if(storageReadable && radio.isCached(s))
                                    {
                                        flag5 = true;
                                    } else
                                    {
                                        flag5 = false;
                                    }
                                    if(!flag5)
                                    {
                                        radio.audioCacheService.setItemFlag(s, false);
                                        flag = true;
                                    }
                                }
                                CacheState cachestate = cacheitem.getState();
                                // Because of the else-if, a QUEUED entry on unwritable storage
                                // falls through to the PLAYING/STREAMING check and is left
                                // unchanged. A download starts only for cacheable, non-local
                                // items, and it does not set the change flag.
                                if(storageWritable && cachestate == CacheState.QUEUED)
                                {
                                    if(audioitem1.isCacheable() && !audioitem1.getSourceType().isLocal())
                                    {
                                        radio.audioCacheService.download(audioitem1.getUri(), false, false);
                                    }
                                } else
                                if(cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING)
                                {
                                    // A PLAYING or STREAMING mark is reset to STOPPED on every
                                    // entry except the one the service is on in this same
                                    // playlist.
                                    if(!flag3 || !flag4)
                                    {
                                        radio.audioCacheService.setStatus(s, CacheState.STOPPED);
                                        flag = true;
                                    }
                                }
                            }
                            // Runs whether or not the cache holds a record for this URI. The
                            // service's state picks STREAMING, PLAYING or PAUSED, and any other
                            // state leaves the entry alone. Each call sets the change flag, so
                            // while the current item plays, every run reports a change.
                            if(flag3 && flag4)
                            {
                                if(radio.audioService.isPlaying())
                                {
                                    if(radio.audioService.isStreaming())
                                    {
                                        radio.audioCacheService.setStatus(s, CacheState.STREAMING);
                                        flag = true;
                                    } else
                                    {
                                        radio.audioCacheService.setStatus(s, CacheState.PLAYING);
                                        flag = true;
                                    }
                                } else
                                if(radio.audioService.isPaused())
                                {
                                    radio.audioCacheService.setStatus(s, CacheState.PAUSED);
                                    flag = true;
                                }
                            }
                        }
                    }

                } else
                {
                    // With no audio service connected, only the cached-flag check runs, and
                    // downloads and playback states are left alone.
                    int k = radio.playlist.size();
                    flag = false;
                    int l = 0;
                    while(l < k && !isCancelled()) 
                    {
                        AudioItem audioitem3 = radio.playlist.getItem(l);
                        if(audioitem3 != null)
                        {
                            String s1 = audioitem3.getUri();
                            if(radio.audioCacheService.hasItem(s1))
                            {
                                CacheItem cacheitem1 = radio.audioCacheService.getItem(s1);
                                if(cacheitem1.isCached())
                                {
                                    boolean flag7;
                                    if(storageReadable && radio.isCached(s1))
                                    {
                                        flag7 = true;
                                    } else
                                    {
                                        flag7 = false;
                                    }
                                    if(!flag7)
                                    {
                                        radio.audioCacheService.setItemFlag(s1, false);
                                        flag = true;
                                    }
                                }
                            }
                        }
                        l++;
                    }

                }
            } else
            {
                if(radio.playlist != null);
                // With no playlist or no cache service there is nothing to sync, so the result is
                // no change.
                flag = false;
            }
            break label0;
        }
        return new Boolean(flag);
    }

    protected final void onCancelled()
    {
    }

    protected final void onPostExecute(Object obj)
    {
        Boolean boolean1 = (Boolean)obj;
        // A cancelled task, or a run with no changes, leaves the list alone. Otherwise
        // notifyDataSetChanged makes the adapter rebind its rows.
        if(!isCancelled() && boolean1.booleanValue())
        {
            BaseAdapter baseadapter = (BaseAdapter)radio.getListAdapter();
            if(baseadapter != null)
            {
                baseadapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Package-private and not final, so whoever creates the task sets it. doInBackground and
     * onPostExecute reach the playlist, services and adapter through it.
     */
    Radio90059 radio;
}
