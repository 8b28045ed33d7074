/*
 * Per-download handle that FileDownloader shares with HttpDownloader's copy loop: the worker polls
 * cancelled between reads and forwards byte counts through publishProgress to a broadcast keyed by
 * uri.
 */
package com.mivorio.dev276233.app433380;

/**
 * One running download of FileDownloader: the flag that stops it and the progress it reports.
 */
final class DownloadTask {

	private final FileDownloader downloader;
	/**
	 * Passed with every progress report, so each broadcast names its own download.
	 */
	private final String uri;
	/**
	 * Set from the main thread by a cancel or by onDestroy; read by the worker between reads.
	 */
	volatile boolean cancelled;

	DownloadTask(FileDownloader downloaderIn, String uriIn) {
		this.downloader = downloaderIn;
		this.uri = uriIn;
	}

	/**
	 * Broadcasts PROGRESS; totalBytes is -1 when the server gives no length.
	 */
	void publishProgress(long progressBytes, long totalBytes) {
		downloader.sendProgressBroadcast(uri, progressBytes, totalBytes);
	}
}
