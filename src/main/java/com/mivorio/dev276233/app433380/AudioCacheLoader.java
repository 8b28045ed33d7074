/*
 * IntentService that works on its worker thread: it deserializes a map from the private file,
 * wraps a copy in AudioCacheMap and broadcasts the result with CATEGORY_DEFAULT.
 */
package com.mivorio.dev276233.app433380;

import android.app.IntentService;
import android.content.Intent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Map;

/**
 * Reads the map's entries from the app's private file FILENAME and answers LOADED with it as AUDIO_CACHE,
 * or ERROR; both carry FILENAME. A file not written yet loads as an empty map.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The name is echoed in the broadcast so a receiver can tell which cache file answered.
		String filename = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.FILENAME");
		AudioCacheMap cache = null;
		try {
			ObjectInputStream in = new ObjectInputStream(openFileInput(filename));
			try {
				cache = new AudioCacheMap((Map<String, CacheItem>) in.readObject());
			} finally {
				// Closed in finally so a failed readObject still releases the file.
				in.close();
			}
		} catch (FileNotFoundException e) {
			cache = new AudioCacheMap();
		} catch (IOException e) {
			// Read and class failures leave cache null, which selects ERROR below.
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		Intent broadcastIntent = new Intent();
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev276233.app433380.extra.FILENAME", filename);
		if (cache != null) {
			broadcastIntent.setAction("com.mivorio.dev276233.app433380.AudioCacheLoader.broadcast.LOADED");
			broadcastIntent.putExtra("com.mivorio.dev276233.app433380.extra.AUDIO_CACHE", cache);
		} else {
			broadcastIntent.setAction("com.mivorio.dev276233.app433380.AudioCacheLoader.broadcast.ERROR");
		}
		sendBroadcast(broadcastIntent);
	}
}
