/*
 * Corrects the cache entry of each item in radio's playlist on a background thread, using raw
 * AsyncTask types, so parameters and result pass as plain Objects. With a player service bound,
 * one loop clears unconfirmed cached flags, starts queued downloads and matches play states to the
 * service. Without a player service, a second loop only clears flags. The boxed Boolean is cast
 * back in onPostExecute, which refreshes the adapter on the UI thread only after a change.
 */
package com.mivorio.dev276233.app433380;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist's items in line with the player.
final class PlaylistLoadTask2 extends AsyncTask {

  /**
   * Must be set before execute, because the constructor leaves it null.
   */
  Radio85043 radio;

  PlaylistLoadTask2() {
  }

  /**
   * Runs in the background and returns whether any cache entry changed, so the list is redrawn
   * only then.
   */
  protected final Object doInBackground(Object params[]) {
    // Stays false when the playlist or cache service is missing, so the task then reports no
    // change.
    boolean changed = false;
    if (radio.playlist != null && radio.audioCacheService != null) {
      // Both settings are read once, before either loop, so every item is judged with the same
      // pair of values.
      boolean storageReadable = SettingsFlags.isStorageReadable();
      boolean storageWritable = SettingsFlags.isStorageWritable();
      if (radio.audioService != null) {
        // The service's current item counts only when it plays this same playlist. Otherwise an
        // empty item stands in.
        boolean samePlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
        AudioItem currentItem;
        if (samePlaylist) {
          currentItem = radio.audioService.getCurrentItem();
        } else {
          currentItem = AudioItem.empty();
        }
        // The playlist size is fixed when the loop starts.
        int count = radio.playlist.size();
        int i = 0;
        // Checks for cancellation per item, so a cancelled sync stops early.
        while (i < count && !isCancelled()) {
          AudioItem entry = radio.playlist.getItem(i);
          if (entry != null) {
            String url = entry.getUri();
            boolean isCurrent = AudioItem.isSameItem(entry, currentItem);
            if (radio.audioCacheService.hasItem(url)) {
              CacheItem cacheItem = radio.audioCacheService.getItem(url);
              // A cached item's flag is cleared unless verification is possible and the item is
              // still queued.
              if (cacheItem.isCached() && !(storageReadable && radio.isCachedFileAvailable(url))) {
                // The flag is cleared when storage is not readable or radio.isCachedFileAvailable
                // reports no file. An entry keeps its flag only when both checks pass, whatever
                // its state.
                radio.audioCacheService.setItemFlag(url, false);
                changed = true;
              }
              // The state is still read after a flag was cleared, so the state checks below apply
              // in the same pass.
              CacheState state = cacheItem.getState();
              // A queued item starts downloading only when downloads are allowed, the entry is
              // cacheable and it is not local.
              if (storageWritable && state == CacheState.QUEUED) {
                // The entry's cached flag is not consulted here; only the cacheable and
                // local-source checks decide.
                if (entry.isCacheable() && !entry.getSourceType().isLocal()) {
                  // A started download does not set changed, so it alone triggers no redraw.
                  radio.audioCacheService.download(entry.getUri(), false, false);
                }
              } else if ((state == CacheState.PLAYING ||
                  state == CacheState.STREAMING) &&
                  (!samePlaylist || !isCurrent)) {
                // Items still marked playing or streaming that are not the current one become
                // stopped.
                radio.audioCacheService.setStatus(url, CacheState.STOPPED);
                changed = true;
              }
            }
            // The current item's state follows the service: streaming, playing or paused. Any
            // other service state leaves it unchanged.
            if (samePlaylist && isCurrent) {
              // Runs for the current item whether or not it has a cache entry. Each write sets
              // changed even when the status already matched, so a playing item makes every pass
              // redraw the list.
              if (radio.audioService.isPlaying()) {
                if (radio.audioService.isStreaming()) {
                  radio.audioCacheService.setStatus(url, CacheState.STREAMING);
                  changed = true;
                } else {
                  radio.audioCacheService.setStatus(url, CacheState.PLAYING);
                  changed = true;
                }
              } else if (radio.audioService.isPaused()) {
                radio.audioCacheService.setStatus(url, CacheState.PAUSED);
                changed = true;
              }
            }
          }
          // The index also advances past null entries, so they are skipped rather than retried.
          i++;
        }
      } else {
        // Without a playback service, only the cached flags are refreshed.
        int count = radio.playlist.size();
        // Cancellation and null entries are handled as in the loop above, but no state is ever
        // read or written here.
        int i = 0;
        while (i < count && !isCancelled()) {
          AudioItem entry = radio.playlist.getItem(i);
          if (entry != null) {
            String url = entry.getUri();
            if (radio.audioCacheService.hasItem(url)) {
              CacheItem cacheItem = radio.audioCacheService.getItem(url);
              if (cacheItem.isCached() && !(storageReadable && radio.isCachedFileAvailable(url))) {
                radio.audioCacheService.setItemFlag(url, false);
                changed = true;
              }
            }
          }
          i++;
        }
      }
    } else if (radio.playlist != null) {
      AudioCacheService audioCacheService = radio.audioCacheService;
    }
    // Boxed here and unboxed in onPostExecute.
    return new Boolean(changed);
  }

  /**
   * Empty: after cancellation nothing runs beyond the point where the loop stopped, and writes
   * already made stay in the cache service.
   */
  protected final void onCancelled() {
  }

  protected final void onPostExecute(Object obj) {
    // The cast holds because doInBackground returns a Boolean on every path.
    Boolean result = (Boolean) obj;
    // Skips the redraw after cancellation or when nothing changed.
    if (!isCancelled() && result.booleanValue()) {
      // The list adapter must be a BaseAdapter for this cast to succeed.
      BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }
}
