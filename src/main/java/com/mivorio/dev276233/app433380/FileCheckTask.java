/*
 * Runs a single delete on an AsyncTask worker and hands the outcome to the CheckResultListener on
 * the main thread through onPostExecute.
 */
package com.mivorio.dev276233.app433380;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a cached file off the main thread and tells its listener whether the file is gone.
 */
final class FileCheckTask extends AsyncTask<String, Void, Boolean> {

	private final CheckResultListener listener;

	FileCheckTask(CheckResultListener listenerIn) {
		this.listener = listenerIn;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		// Only the first path is used.
		File file = new File(paths[0]);
		// True when the file was already absent or the delete succeeded; false only when it exists
		// and delete fails.
		return !file.exists() || file.delete();
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		listener.onResult(deleted);
	}
}
