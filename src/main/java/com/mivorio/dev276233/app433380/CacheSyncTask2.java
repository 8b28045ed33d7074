/*
 * Runs on a background thread and brings the audio cache service's per-item records in line with
 * the playlist and, when an audio service exists, with its playback state. For each playlist item
 * it clears cached flags as needed, starts queued downloads, and stops entries still playing or
 * streaming that are no longer current. It then marks the current item as streaming, playing or
 * paused. The Boolean result reaches onPostExecute on the UI thread, which refreshes the list
 * adapter.
 */
package com.mivorio.dev276233.app433380;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask2 extends AsyncTask {
  /**
   * Must be assigned before the task executes, because doInBackground dereferences it at once.
   */
  Radio85023 radio;

  // Brings the cache entries of the playlist in line with the playback state; returns whether anything changed.
  @Override
  protected final Object doInBackground(Object[] params) {
    boolean changed = false;
    int count;
    int i;

    // With no playlist or no cache service, nothing is checked and the task reports no change.
    if ((this.radio.playlist == null) || (this.radio.audioCacheService == null)) {
      if (this.radio.playlist != null) {
        AudioCacheService audioCacheService = this.radio.audioCacheService;
      }
      return new Boolean(changed);
    }

    boolean storageReadable = SettingsFlags.isStorageReadable();
    boolean storageWritable = SettingsFlags.isStorageWritable();

    if (this.radio.audioService != null) {
      // When the service holds another playlist, currentItem becomes AudioItem.empty(), and the
      // samePlaylist checks treat every entry as not current.
      boolean samePlaylist = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
      AudioItem currentItem;
      if (samePlaylist) {
        currentItem = this.radio.audioService.getCurrentItem();
      } else {
        currentItem = AudioItem.empty();
      }
      count = this.radio.playlist.size();
      i = 0;
      while (i < count) {
        // Cancellation is checked once per item, and a cancelled run returns the changes made so
        // far; onPostExecute then ignores them.
        if (isCancelled()) {
          return new Boolean(changed);
        }

        AudioItem item = this.radio.playlist.getItem(i);
        if (item != null) {
          String id = item.getUri();
          boolean isSame = AudioItem.isSameItem(item, currentItem);

          if (this.radio.audioCacheService.hasItem(id)) {
            CacheItem cacheItem = this.radio.audioCacheService.getItem(id);
            // A completed entry loses its flag unless storageReadable is on and the item is still
            // in use.
            if ((cacheItem.isCached()) && (!storageReadable || !this.radio.isCached(id))) {
              this.radio.audioCacheService.setItemFlag(id, false);
              changed = true;
            }

            CacheState state = cacheItem.getState();
            // With storageWritable on, queued entries start downloading, but only for cacheable items
            // whose source is not local.
            if (storageWritable && state == CacheState.QUEUED) {
              if ((item.isCacheable()) && (!item.getSourceType().isLocal())) {
                this.radio.audioCacheService.download(item.getUri(), false, false);
              }
            } else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && (!samePlaylist || !isSame)) {
              this.radio.audioCacheService.setStatus(id, CacheState.STOPPED);
              changed = true;
            }
          }

          // This step runs even when hasItem(id) was false. For example, a current item that is
          // streaming gets STREAMING, while one that is neither playing nor paused gets no status
          // here.
          if ((samePlaylist) && (isSame)) {
            if (this.radio.audioService.isPlaying()) {
              if (this.radio.audioService.isStreaming()) {
                this.radio.audioCacheService.setStatus(id, CacheState.STREAMING);
                changed = true;
              } else {
                this.radio.audioCacheService.setStatus(id, CacheState.PLAYING);
                changed = true;
              }
            } else if (this.radio.audioService.isPaused()) {
              this.radio.audioCacheService.setStatus(id, CacheState.PAUSED);
              changed = true;
            }
          }
        }

        i++;
      }
    } else {
      // Without an audio service, only the cached-flag check runs, and no download or status
      // change happens.
      for (count = this.radio.playlist.size(), i = 0; i < count; i++) {
        if (isCancelled()) {
          return new Boolean(changed);
        }

        AudioItem item = this.radio.playlist.getItem(i);
        if (item != null) {
          String id = item.getUri();
          if (this.radio.audioCacheService.hasItem(id)) {
            if ((this.radio.audioCacheService.getItem(id).isCached()) && (!storageReadable || !this.radio.isCached(id))) {
              this.radio.audioCacheService.setItemFlag(id, false);
              changed = true;
            }
          }
        }
      }
    }

    return new Boolean(changed);
  }

  @Override
  protected final void onCancelled() {
  }

  @Override
  protected final void onPostExecute(Object changed) {
    Boolean isChanged = (Boolean)changed;
    // A cancelled task, or a run that changed nothing, leaves the list untouched.
    if ((isCancelled()) || (!isChanged.booleanValue())) {
      return;
    }

    BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }
}
