/*
 * Runs queued download requests on the IntentService worker thread. onHandleIntent reads the
 * source URI, destination, accept header, excluded MIME types and overwrite flag from the intent
 * extras. downloadFile then resolves the target file, holds a wifi lock, opens an HTTP connection
 * through HttpDownloader and writes the response into the file. Start, progress, error, cancel and
 * completion are reported as broadcasts that carry the source URI. Cancellation is shared state:
 * onStartCommand or onDestroy set the volatile cancelled flag and the current DownloadTask's own
 * flag, and onHandleIntent reads the flag after downloadFile returns to choose between the
 * cancelled and completed broadcasts.
 */
package com.mivorio.dev276233.app433380;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
    /**
     * Task for the download in progress, replaced on each downloadFile call; cancel paths reach it
     * here to set its cancelled field.
     */
    DownloadTask downloadTask;
    /**
     * Written from cancel requests and onDestroy, and read on the worker thread after a download
     * returns, so it is volatile.
     */
    private volatile boolean cancelled;
    /**
     * URI of the request most recently read by onHandleIntent; a cancel request must match it
     * unless it carries no URI.
     */
    private volatile String sourceUri;

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Returns the written file, the existing file when overwrite is false and it already exists,
     * or null on null arguments or after an IOException that has already been broadcast as an
     * error.
     */
    private File downloadFile(String uriSpec, String outputSpec, String acceptSpec, Collection<String> unacceptableContentTypes, boolean overwrite) {
        File outputFile;

        if (uriSpec == null || outputSpec == null) {
            return null;
        }

        // Destination path can be the full file path or just a directory
        // If file path, use outputSpec, otherwise guess file name and append to outputSpec
        outputFile = new File(outputSpec);
        // For example, an existing directory "/sdcard/Music" and a URI ending in "song.mp3"
        // resolve to "/sdcard/Music/song.mp3".
        if (outputFile.isDirectory()) {
            String fileName = URLUtil.guessFileName(uriSpec, null, null);
            if (fileName == null) {
                // This is not an IOException, so it leaves downloadFile without an error
                // broadcast.
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
            }
            outputFile = new File(outputFile, fileName);
        }

        // Returning here comes before the lock and the DOWNLOADING broadcast, so an existing file
        // goes straight to the DOWNLOADED broadcast in onHandleIntent.
        if (!overwrite && outputFile.exists()) {
            return outputFile;
        }

        // Acquire a WifiLock so the wifi connection is kept while downloading
        WifiManager.WifiLock wifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
        try {
            if (wifiLock != null) {
                // Without reference counting, the single release in finally frees the lock.
                wifiLock.setReferenceCounted(false);
                try {
                    wifiLock.acquire();
                } catch (UnsupportedOperationException e) {
                    // If the lock cannot be acquired, the failure is only logged and the download
                    // goes ahead without it.
                    e.printStackTrace();
                }
            }

            // Broadcast a notification that we're starting a new file download
            String outputPath = outputFile.getAbsolutePath();
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.mivorio.dev276233.app433380.FileDownloader.broadcast.DOWNLOADING");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", uriSpec);
            broadcastIntent.putExtra("com.mivorio.dev276233.app433380.extra.TO_PATH", outputPath);
            sendBroadcast(broadcastIntent);

            // Now do the download and return the downloaded File
            downloadTask = new DownloadTask(this, uriSpec);
            DownloadTask task = downloadTask;
            if (uriSpec == null) {
                throw new IllegalArgumentException("spec cannot be null");
            }
            HttpURLConnection connection = HttpDownloader.openConnection(uriSpec, acceptSpec, null, 30000, 60000);
            if (connection != null) {
                // FileNotFoundException is an IOException, so a rejected content type ends in the
                // catch below, with an error broadcast and a null result.
                if (unacceptableContentTypes != null && HttpDownloader.hasUnacceptableContentType(connection, unacceptableContentTypes)) {
                    throw new FileNotFoundException("Unacceptable content-type.");
                }
                HttpDownloader.downloadToFile(connection, outputFile, task);
            } else {
                throw new IOException("Unable to open connection.");
            }
            return outputFile;
        } catch (IOException e) {
            // Every I/O failure becomes an ERROR broadcast carrying the exception message, and the
            // method returns null, so no DOWNLOADED broadcast follows.
            e.printStackTrace();
            sendErrorBroadcast(uriSpec, e.getMessage());
            return null;
        } finally {
            // The isHeld check skips release when acquire threw.
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
        }
    }

    private void sendCancelledBroadcast(String uriSpec) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev276233.app433380.FileDownloader.broadcast.CANCELLED");
        broadcastIntent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", uriSpec);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(broadcastIntent);
    }

    private void sendErrorBroadcast(String uriSpec, String message) {
        // Notify the user that a download error occurred
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev276233.app433380.FileDownloader.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", uriSpec);
        broadcastIntent.putExtra("com.mivorio.dev276233.app433380.extra.ERROR_MESSAGE", message);
        sendBroadcast(broadcastIntent);
    }

    /**
     * Not private, so code outside this class can report byte progress against a total for a URI.
     */
    final void sendProgressBroadcast(String uriSpec, long progressBytes, long totalBytes) {
        // Notify the user of download progress
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev276233.app433380.FileDownloader.broadcast.PROGRESS");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", uriSpec);
        broadcastIntent.putExtra("com.mivorio.dev276233.app433380.extra.PROGRESS_BYTES", progressBytes);
        broadcastIntent.putExtra("com.mivorio.dev276233.app433380.extra.TOTAL_BYTES", totalBytes);
        sendBroadcast(broadcastIntent);
    }

    @Override
    public void onDestroy() {
        // Both flags are set before the superclass tears the service down.
        cancelled = true;

        if (downloadTask != null) {
            downloadTask.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        sourceUri = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.FROM_URI");
        String destPath = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.TO_PATH");
        String acceptSpec = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.ACCEPT_HEADER");
        ArrayList<String> unacceptableTypes = intent.getStringArrayListExtra("com.mivorio.dev276233.app433380.extra.UNACCEPTABLE_MIME_TYPES");
        // Overwrite defaults to true when the extra is absent.
        boolean overwrite = intent.getBooleanExtra("com.mivorio.dev276233.app433380.extra.OVERWRITE", true);

        if (sourceUri == null || destPath == null) {
            // sourceUri may still be null in this error broadcast when only the path is missing.
            sendErrorBroadcast(sourceUri, getString(R.string.error_invalid_parameters));
            return;
        }

        File downloadedFile = downloadFile(sourceUri, destPath, acceptSpec, unacceptableTypes, overwrite);
        // The cancel check comes first, so a cancelled run reports CANCELLED even if a file was
        // returned.
        if (cancelled) {
            // Broadcast a notification of cancellation
            sendCancelledBroadcast(sourceUri);
        } else if (downloadedFile != null) {
            // Broadcast a notification indicating the file download is complete
            boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", false);
            String broadcastSourceUri = sourceUri;
            String outputPath = downloadedFile.getAbsolutePath();
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.mivorio.dev276233.app433380.FileDownloader.broadcast.DOWNLOADED");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", broadcastSourceUri);
            broadcastIntent.putExtra("com.mivorio.dev276233.app433380.extra.TO_PATH", outputPath);
            broadcastIntent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", autoPlay);
            sendBroadcast(broadcastIntent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals("com.mivorio.dev276233.app433380.FileDownloader.action.CANCEL")) {
                String cancelUri = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.FROM_URI");
                // A cancel request without a URI cancels the current download
                if (cancelUri == null || cancelUri.length() > 0 && cancelUri.equals(sourceUri)) {
                    cancelled = true;

                    if (downloadTask != null) {
                        downloadTask.cancelled = true;
                    }

                    // Sent at once from the caller's thread, without waiting for the worker to
                    // return.
                    sendCancelledBroadcast(sourceUri);

                    // stopSelf leads to onDestroy, which sets the same flags again.
                    stopSelf();
                }
            }
        }
        // Every intent, a cancel request included, goes on to IntentService, which queues it for
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
