/*
 * Reads the tags of a bundled track off the main thread: doInBackground passes the descriptor to
 * MediaMetadataRetriever, MetadataLoader.readTags turns the tags into a TrackInfo, and
 * onPostExecute hands that to the listener unless the task was cancelled.
 */
package com.mivorio.dev276233.app433380;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * AssetTrackInfoTask - asynchronous read of a bundled track's tags from its AssetFileDescriptor
 *
 * @param  MetadataListener2 - callback, which is called after the tags are read
 */
public final class AssetTrackInfoTask extends AsyncTask<AssetFileDescriptor, Void, TrackInfo> implements TrackInfoLoader {

    private MetadataListener2 listener;

    public AssetTrackInfoTask(MetadataListener2 listener) {
        this.listener = listener;
    }

    /**
     * A descriptor that cannot be read returns TrackInfo.build(). The descriptor is closed
     * afterwards.
     */
    private static TrackInfo extractMetadata(AssetFileDescriptor... params) {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            // Only params[0] is read; its start offset and length pick out the asset's region of
            // the file behind the descriptor.
            metadataRetriever.setDataSource(params[0].getFileDescriptor(), params[0].getStartOffset(), params[0].getLength());

            return MetadataLoader.readTags(metadataRetriever);
        } catch (RuntimeException e) {
            // Reached when setDataSource or readTags throws; the method then falls through to the
            // blank TrackInfo.
            e.printStackTrace();
        } finally {
            // The finally block runs on the success path too, after readTags has produced its
            // result.
            try {
                metadataRetriever.release();
                params[0].close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return TrackInfo.build();
    }

    @Override
    protected final TrackInfo doInBackground(AssetFileDescriptor... params) {
        return extractMetadata(params);
    }

    @Override
    protected final void onCancelled() {
        // Dropping the listener means no callback reaches the page once cancelled.
        listener = null;
    }

    @Override
    protected final void onPostExecute(TrackInfo result) {
        if (!isCancelled() && listener != null) {
            listener.onMetadataLoaded(result);
        }
    }
}
