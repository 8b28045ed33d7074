/*
 * Reads a media file's tags on a background thread with MediaMetadataRetriever and delivers a
 * TrackInfo to a listener on the main thread. The path in the first parameter is opened, the tags
 * are read through readTags, and the retriever is released. Any failure, or a missing path, yields
 * TrackInfo.build() instead of an exception. Cancelling the task drops the listener so that no
 * result is delivered.
 */
package com.mivorio.dev276233.app433380;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;

import java.io.IOException;
import java.util.HashMap;

/**
 * MetadataLoader - asynchronous read metadata from a data source
 *
 * @param  MetadataListener2 - callback, which is called after metadata is loaded
 */
public final class MetadataLoader extends AsyncTask<String, Void, TrackInfo> implements TrackInfoLoader {
    
    /**
     * Set to null by onCancelled, after which onPostExecute delivers nothing.
     */
    private MetadataListener2 listener;

    public MetadataLoader(MetadataListener2 listener) {
        this.listener = listener;
    }

    /** The tags of the retriever's data source; the artist falls back to the album artist. */
    static TrackInfo readTags(MediaMetadataRetriever metadataRetriever) {
        return new MetadataBuilder().setTitle(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                .setArtist(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null
                        ? metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) :
                        metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                .setAlbum(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                .setYear(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                .setDuration(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                .setGenre(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                .build();
    }

    private static TrackInfo extractMetadata(String... params) {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        // A null or empty path returns TrackInfo.build() before any data source is set.
        if (params[0] == null || params[0].length() <= 0) {
            return TrackInfo.build();
        }
        try {
            // On API 14 and above, the overload that takes request headers is used, with an empty
            // header map.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                metadataRetriever.setDataSource(params[0], new HashMap<String, String>());
            } else {
                metadataRetriever.setDataSource(params[0]);
            }

            TrackInfo result = readTags(metadataRetriever);
            return result;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // Release runs whether tag reading succeeded or threw; it declares IOException, so it
            // needs its own try.
            try {
                metadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after one of the exceptions above was caught.
        return TrackInfo.build();
    }

    @Override
    protected final TrackInfo doInBackground(String... params) {
        return extractMetadata(params);
    }

    @Override
    protected final void onCancelled() {
        listener = null;
    }

    @Override
    protected final void onPostExecute(TrackInfo result) {
        // Checks isCancelled as well as the listener, so a cancelled task never calls back even if
        // the listener is still set.
        if (!isCancelled() && listener != null) {
            listener.onMetadataLoaded(result);
        }
    }
}
