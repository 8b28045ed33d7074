/*
 * Static helpers FileDownloader uses in order: openConnection builds a configured GET,
 * hasUnacceptableContentType checks the reply's media type, and downloadToFile streams the body to
 * disk while polling the DownloadTask for cancellation and reporting progress. No state is kept
 * between calls.
 */
package com.mivorio.dev276233.app433380;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

/**
 * Plain HttpURLConnection downloads for FileDownloader.
 */
final class HttpDownloader {

	/**
	 * Each read fills at most 65536 bytes and triggers one progress broadcast.
	 */
	private static final int BUFFER_SIZE = 64 * 1024;

	private HttpDownloader() {
	}

	/**
	 * Opens a GET connection with the given Accept header (when not null), extra request headers
	 * (when not null) and timeouts in milliseconds. An address that is not http or https throws.
	 */
	static HttpURLConnection openConnection(String uri, String accept, Map<String, String> headers, int connectTimeout, int readTimeout) throws IOException {
		// A malformed address throws MalformedURLException, an IOException, before any connection
		// is made.
		URLConnection connection = new URL(uri).openConnection();
		// Schemes such as file or ftp give other URLConnection types and are rejected; https
		// passes, since its connection class extends HttpURLConnection.
		if (!(connection instanceof HttpURLConnection)) {
			throw new IOException("Not an HTTP address: " + uri);
		}
		connection.setConnectTimeout(connectTimeout);
		connection.setReadTimeout(readTimeout);
		if (accept != null) {
			connection.setRequestProperty("Accept", accept);
		}
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				// Applied after Accept, so an Accept entry in headers replaces the accept
				// argument.
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		return (HttpURLConnection) connection;
	}

	/**
	 * True when the reply's media type, without its parameters, is one of the given types.
	 */
	static boolean hasUnacceptableContentType(HttpURLConnection connection, Collection<String> types) {
		String contentType = connection.getContentType();
		if (contentType == null) {
			// A reply without Content-Type matches nothing, so the result is false.
			return false;
		}
		int end = contentType.indexOf(';');
		// Example: "Audio/MPEG; charset=x" becomes "audio/mpeg", which matches a listed
		// "audio/mpeg" or "AUDIO/MPEG".
		String mediaType = (end >= 0 ? contentType.substring(0, end) : contentType).trim().toLowerCase(Locale.US);
		for (String type : types) {
			if (mediaType.equals(type.toLowerCase(Locale.US))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Copies the reply body into the file, reporting progress after each read. A cancelled task
	 * or a failure leaves no partial file behind, since FileDownloader takes an existing file for
	 * a finished download.
	 */
	static void downloadToFile(HttpURLConnection connection, File file, DownloadTask task) throws IOException {
		boolean complete = false;
		try {
			InputStream in = connection.getInputStream();
			try {
				OutputStream out = new FileOutputStream(file);
				try {
					long total = connection.getContentLength();
					long done = 0;
					byte[] buffer = new byte[BUFFER_SIZE];
					int count;
					// cancelled is checked before each read, so a cancel takes effect once the
					// current read returns.
					while (!task.cancelled && (count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
						done += count;
						task.publishProgress(done, total);
					}
					// complete is false if a cancel arrived at any time before this line, even
					// after the last byte was written.
					complete = !task.cancelled;
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
			if (!complete) {
				// The delete's result is ignored; any exception from the copy still propagates to
				// the caller after it.
				file.delete();
			}
		}
	}
}
