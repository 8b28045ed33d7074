/*
 * Builds Radio85020's track info from stream metadata, then opens dialog 2. Dialog 3 is removed
 * first and the pending item cleared, then the title, stream status lines, description and scroll
 * are set, and the pending task is cleared last, just before showDialog(2).
 */
package com.mivorio.dev276233.app433380;

/**
 * {@link MetadataListener} that fills in Radio85020's stream info and shows the track info
 * dialog.
 */
final class TrackInfoTaskCallback implements MetadataListener {

    final Radio85020 radio;

    final AudioItem item;

    TrackInfoTaskCallback(Radio85020 parent, AudioItem item) {
        this.radio = parent;
        this.item = item;
    }

    /**
     * Dialog 3 is removed and loading ended before the fields are filled. The empty status, like
     * null, leaves only the item's title.
     */
    @Override
    public void onStreamMetadataLoaded(StreamMetadata metadata) {
        radio.removeDialog(3);
        Radio85020.clearPendingTrackInfo(radio);

        String lineSeparator;
        // The empty status is told apart by reference, not by content, so only the instance
        // StreamMetadata.empty() returns counts as empty.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            // The platform's line separator joins the title and status lines, so they show on
            // separate lines.
            lineSeparator = System.getProperty("line.separator");

            // A song title goes below the item's title after a blank line.
            if (metadata.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }

            // Five lines are built: online or offline, current and unique listeners, peak, maximum
            // and bitrate. A status of 0 gives offline, any other value online; with, say, 12
            // current and 9 unique listeners the second line is metadata_current_listeners
            // formatted with 12 and 9.
            radio.trackInfoShoutcast = ((metadata.getStreamStatus() != 0) ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline))
                    + lineSeparator + radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + lineSeparator
                    + radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + lineSeparator
                    + radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + lineSeparator
                    + radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
        } else {
            // With no usable metadata, the status block stays empty and only the item's title
            // shows.
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }

        // A stream lookup never supplies artist, album or year.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";

        radio.trackInfoDescription = item.getDescription();
        // Makes the dialog open at its top.
        Radio85020.resetTrackInfoScroll(radio);

        radio.showingTrackInfo = true;
        // The task is cleared before the dialog is shown, so a new lookup can start.
        Radio85020.clearPendingTask(radio);
        radio.showDialog(2);
    }
}
