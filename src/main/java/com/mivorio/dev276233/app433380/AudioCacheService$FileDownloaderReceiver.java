/*
 * Mirrors FileDownloader progress broadcasts into the per-source entries of the owning service's
 * cache, then re-broadcasts them under the cache's own actions. Each action is keyed by the
 * FROM_URI extra. It is ignored when that extra is null or empty, or when the cache has no item
 * for it, so downloads the cache did not ask for leave it unchanged. DOWNLOADING and DOWNLOADED
 * are announced again with the destination path. A cancellation only updates the status. An error
 * is reported with the downloader's message when one is given.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
	
	final AudioCacheService service;

	public AudioCacheService$FileDownloaderReceiver(AudioCacheService serviceIn) {
		super();
		this.service = serviceIn;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev276233.app433380.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			String sourcePath = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.FROM_URI");
			if (sourcePath != null && sourcePath.length() > 0) {
				// DOWNLOADING is the status that cancelDownload looks for, so only from this point
				// on can a download be cancelled.
				if (service.cache.hasItem(sourcePath)) {
					String destinationPath = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.TO_PATH");
					service.cache.setStatus(sourcePath, CacheState.DOWNLOADING);
					service.broadcastDownloading(sourcePath, destinationPath);
				}
			}
		}
		// An intent carries a single action, so at most one of the branches runs even though this
		// check is separate from the DOWNLOADING one.
		if ("com.mivorio.dev276233.app433380.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			String sourcePath = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.FROM_URI");
			if (sourcePath != null && sourcePath.length() > 0) {
				if (service.cache.hasItem(sourcePath)) {
					String destinationPath = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.TO_PATH");
					// Sets the item's flag to true, the reverse of removeFromCache, which sets it
					// to false when the file is gone. The status then becomes DOWNLOADED.
					service.cache.setItemFlag(sourcePath, true);
					service.cache.setStatus(sourcePath, CacheState.DOWNLOADED);
					// AUTOPLAY travels unchanged from the request that download() built, and
					// defaults to false when it is absent.
					boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", false);
					service.broadcastDownloaded(sourcePath, destinationPath, autoPlay);
				}
			}
		} else if ("com.mivorio.dev276233.app433380.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String sourcePath = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.FROM_URI");
			if (sourcePath != null && sourcePath.length() > 0) {
				if (service.cache.hasItem(sourcePath)) {
					// No broadcast is sent for a cancellation; listeners see only the status
					// change on the item.
					service.cache.setStatus(sourcePath, CacheState.CANCELLED);
				}
			}
		} else if ("com.mivorio.dev276233.app433380.FileDownloader.broadcast.ERROR".equals(action)) {
			String sourcePath = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.FROM_URI");
			if (sourcePath != null && sourcePath.length() > 0) {
				if (service.cache.hasItem(sourcePath)) {
					service.cache.setStatus(sourcePath, CacheState.ERROR);
					String error = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.ERROR_MESSAGE");
					// A non-empty ERROR_MESSAGE is passed on as the argument of
					// broadcastErrorFile. Otherwise broadcastError sends the same ERROR action
					// with an empty FILE extra.
					if (error != null && error.length() > 0) {
						service.broadcastErrorFile(error);
					} else {
						service.broadcastError();
					}
				}
			}
		}
	}
}
