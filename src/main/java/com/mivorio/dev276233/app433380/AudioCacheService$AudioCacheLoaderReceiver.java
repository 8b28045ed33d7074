/*
 * Applies the outcome of a background cache load to the owning AudioCacheService, which it reaches
 * through the field set in the constructor. Each of the three actions is acted on only when its
 * FILENAME extra equals the service's loadingFile, so results for a load that is no longer current
 * are dropped. Every accepted result clears loading and loadingFile, so a later loadCache call for
 * the same name is not skipped as a repeat.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {

	final AudioCacheService service;

	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService serviceIn) {
		super();
		this.service = serviceIn;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev276233.app433380.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			final String filename = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.FILENAME");
			if (filename != null && filename.equals(service.loadingFile)) {
				// On success the received map replaces the service's cache and its name becomes
				// loadedFile, which switchCache and onDestroy later use as the name to save under.
				service.loadedFile = filename;
				service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev276233.app433380.extra.AUDIO_CACHE");
				// A switch to this file is complete once it has loaded, so it must no longer be
				// waiting as pendingFile.
				if (filename.equals(service.pendingFile)) {
					service.pendingFile = "";
				}
				// The newly received map gets its own listener before LOADED is announced.
				service.cache.setListener(new LoadedCacheListener(this));
				service.broadcastLoaded(filename);
				service.loading = false;
				service.loadingFile = "";
			}
		} else if ("com.mivorio.dev276233.app433380.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			final String filename = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.FILENAME");
			if (filename != null && filename.equals(service.loadingFile)) {
				service.broadcastCancelled(filename);
				service.loading = false;
				service.loadingFile = "";
			}
		} else if ("com.mivorio.dev276233.app433380.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			final String filename = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.FILENAME");
			if (filename != null && filename.equals(service.loadingFile)) {
				service.broadcastError();
				service.loading = false;
				service.loadingFile = "";
			}
		}
	}

}
