/*
 * IntentService that, on its worker thread, serializes the entry map of the received AudioCacheMap
 * into a private app file and broadcasts the outcome with CATEGORY_DEFAULT; AudioCacheLoader reads
 * the same file back.
 */
package com.mivorio.dev276233.app433380;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Writes the entries of the AUDIO_CACHE map to the app's private file FILENAME and answers SAVED or ERROR,
 * each carrying FILENAME.
 */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.FILENAME");
		// The AUDIO_CACHE extra must be present: without it cache.items throws a
		// NullPointerException, which the IOException catch does not handle.
		AudioCacheMap cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev276233.app433380.extra.AUDIO_CACHE");
		String action = "com.mivorio.dev276233.app433380.AudioCacheSaver.broadcast.SAVED";
		try {
			// MODE_PRIVATE replaces any earlier content of the file.
			ObjectOutputStream out = new ObjectOutputStream(openFileOutput(filename, MODE_PRIVATE));
			try {
				out.writeObject(cache.items);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			action = "com.mivorio.dev276233.app433380.AudioCacheSaver.broadcast.ERROR";
		}
		Intent broadcastIntent = new Intent(action);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev276233.app433380.extra.FILENAME", filename);
		sendBroadcast(broadcastIntent);
	}
}
