/*
 * Runs when stream metadata arrives. It removes dialog 3, builds the title and a five-line status
 * block from the metadata, and takes the description from the item. It then resets the scroll
 * offset and the pending references and shows dialog 2.
 */
package com.mivorio.dev276233.app433380;

/**
 * Callback for the stream metadata fetch.
 * Formats and displays the metadata in the track info dialog,
 * then shows the track info dialog.
 */
final class StreamMetadataListener2 implements MetadataListener {

    final Radio85039 radio;
    final AudioItem item;

    StreamMetadataListener2(Radio85039 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onStreamMetadataLoaded(StreamMetadata metadata) {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;

        // The comparison is by reference, so only the exact instance from StreamMetadata.empty()
        // counts as empty. Both null and that instance fall back to the item title and an empty
        // status block.
        if ((metadata != null) && (metadata != StreamMetadata.empty())) {
            String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // For item title "Station A" and song "Blue", the title becomes "Station A", two
                // line separators, then "Blue".
                radio.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            }
            else {
                radio.trackInfoTitle = item.getTitle();
            }

            String status;
            // Any nonzero stream status counts as online.
            if (metadata.getStreamStatus() != 0) {
                status = radio.getString(R.string.metadata_status_online);
            }
            else {
                status = radio.getString(R.string.metadata_status_offline);
            }

            radio.trackInfoShoutcast = status + newline
                    + radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + newline
                    + radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + newline
                    + radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + newline
                    + radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
        }
        else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }

        // Artist, album and year are always cleared, because stream metadata supplies none of
        // them.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();

        radio.trackInfoScrollY = 0;

        // Every field above is assigned before showDialog(2) is called.
        radio.showingTrackInfo = true;

        radio.trackInfoTask = null;
        radio.showDialog(2);
    }

}
