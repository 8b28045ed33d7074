/*
 * Reacts to the outcome of a background cache save for the owning AudioCacheService. A result is
 * acted on only when its FILENAME extra matches savingFile. Saved, cancelled and error outcomes
 * each re-broadcast the result and clear the saving state. Then, if switchCache left a
 * pendingFile, they start loading it. A switch therefore reads the next file only after the save
 * of the current one has ended, whether or not that save succeeded.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {

	final AudioCacheService service;

	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService serviceIn) {
		super();
		this.service = serviceIn;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev276233.app433380.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			final String filename = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.FILENAME");
			if (filename != null && filename.equals(service.savingFile)) {
				service.broadcastSaved(filename);
				service.saving = false;
				service.savingFile = "";
				// This completes a switch: switchCache stored pendingFile and started a save, and
				// the load waits until here. loadCache clears pendingFile itself when it sends a
				// request. The reset after the call also covers a call that loadCache ignores, for
				// example when the same file is already loading.
				if (service.pendingFile != null && service.pendingFile.length() > 0) {
					service.loadCache(service.pendingFile);
					service.pendingFile = "";
				}
			}
		} else if ("com.mivorio.dev276233.app433380.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			final String filename = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.FILENAME");
			if (filename != null && filename.equals(service.savingFile)) {
				service.broadcastCancelled(filename);
				service.saving = false;
				service.savingFile = "";
				// A cancelled save still goes on to the pending load, the same as a completed one.
				if (service.pendingFile != null && service.pendingFile.length() > 0) {
					service.loadCache(service.pendingFile);
					service.pendingFile = "";
				}
			}
		} else if ("com.mivorio.dev276233.app433380.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			final String filename = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.FILENAME");
			if (filename != null && filename.equals(service.savingFile)) {
				service.broadcastError();
				service.saving = false;
				service.savingFile = "";
				// A failed save also does not block the switch, so the next file is loaded even
				// though the current one may not have been written.
				if (service.pendingFile != null && service.pendingFile.length() > 0) {
					service.loadCache(service.pendingFile);
					service.pendingFile = "";
				}
			}
		}
	}

}
