/*
 * Fills the Radio85034 track info fields from loaded stream metadata and then shows the info
 * dialog. It removes dialog 3 and clears the pending item. It then builds the title and a
 * multi-line status text and blanks artist, album and year. It copies the item's description,
 * resets the scroll offset and clears trackInfoTask before calling showDialog(2).
 */
package com.mivorio.dev276233.app433380;

final class StreamMetadataCallback implements MetadataListener {

    //region Constructors

    StreamMetadataCallback(Radio85034 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    //endregion

    //region MetadataListener

    @Override
    public final void onStreamMetadataLoaded(StreamMetadata streamMetadata) {
        // Dismiss the progress dialog.
        radio.removeDialog(3);

        radio.pendingTrackInfo = null;

        // Use the results to populate the track info dialog.
        if (streamMetadata != null && streamMetadata != StreamMetadata.empty()) {
            // Reaching here needs a non-null result that is not the shared StreamMetadata.empty()
            // instance, because that check compares by reference; both other cases take the
            // title-only fallback below.
            String separator = System.getProperty("line.separator");

            // With a song title, the title spans three lines. For example, item "Station" and song
            // "Song" give "Station", a blank line, then "Song".
            if (streamMetadata.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + separator
                        + separator
                        + streamMetadata.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }

            final String statusOnline = radio.getString(R.string.metadata_status_online);
            final String statusOffline = radio.getString(R.string.metadata_status_offline);
            final String currentListeners = radio.getString(
                    R.string.metadata_current_listeners,
                    streamMetadata.getCurrentListeners(),
                    streamMetadata.getUniqueListeners());
            final String peakListeners = radio.getString(
                    R.string.metadata_peak_listeners,
                    streamMetadata.getPeakListeners());
            final String maxListeners = radio.getString(
                    R.string.metadata_max_listeners,
                    streamMetadata.getMaxListeners());
            final String bitrate = radio.getString(
                    R.string.metadata_bitrate,
                    streamMetadata.getBitrate());

            // A stream status of 0 picks the offline string, and any other value picks the online
            // one. The five parts are joined by the platform line separator, one per line.
            radio.trackInfoShoutcast =
                    ((streamMetadata.getStreamStatus() != 0) ? statusOnline : statusOffline) +
                            separator +
                            currentListeners +
                            separator +
                            peakListeners +
                            separator +
                            maxListeners +
                            separator +
                            bitrate;

        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }

        // Artist, album and year are blanked on both paths; this callback never fills them from
        // the metadata.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";

        // Keep the item's description.
        radio.trackInfoDescription = item.getDescription();

        // Resetting to 0 makes the dialog open scrolled to the top.
        radio.trackInfoScrollY = 0;

        // Show the dialog.
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }

    //endregion

    //region Properties

    final Radio85034 radio;

    final AudioItem item;

    //endregion

}
