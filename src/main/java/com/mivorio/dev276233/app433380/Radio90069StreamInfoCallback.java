/*
 * Callback for a stream metadata lookup that builds the owner's title and status text from the
 * result, then opens the track-info dialog. It clears infoTask and pendingInfoItem, which it
 * shares with the code that started the lookup, so no lookup counts as running afterwards. The
 * steps run in a fixed order: title, status block, cleared tags, fillInTrackInfo, then the flag,
 * the redraw and the dialog.
 */
package com.mivorio.dev276233.app433380;

/**
 * Fills the track-info fields from stream metadata, then shows dialog 2.
 */
final class Radio90069StreamInfoCallback implements MetadataListener {
    final Radio90069 radio;
    /**
     * The station item whose title heads the text in both branches.
     */
    final AudioItem item;

    Radio90069StreamInfoCallback(Radio90069 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onStreamMetadataLoaded(StreamMetadata metadata) {
        // Progress dialog 3 is closed first, whatever the outcome.
        radio.removeDialog(3);
        radio.infoTask = null;
        // Null and the shared empty instance (compared by reference) both mean no metadata, so
        // only the item title is shown.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            // Read from the system property, so the title parts and status lines use the
            // platform's own separator. For example, status 0 gives the offline string, then lines
            // for current and unique listeners, peak, max and bitrate.
            String lineSeparator = System.getProperty("line.separator");
            // A non-empty song title goes after a blank line, e.g. "Station" + sep + sep + "Song".
            if (metadata.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // A non-zero status reads as online. Listener counts and bitrate follow, one per line.
            radio.trackInfoShoutcast =
                    (metadata.getStreamStatus() != 0
                            ? radio.getString(R.string.metadata_status_online)
                            : radio.getString(R.string.metadata_status_offline)) +
                    lineSeparator +
                    radio.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners())) +
                    lineSeparator +
                    radio.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners())) +
                    lineSeparator +
                    radio.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners())) +
                    lineSeparator +
                    radio.getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate()));
        }
        // Stream metadata carries none of these, so they are cleared.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        // The fields must be set before the dialog is prepared and shown.
        radio.fillInTrackInfo();
        radio.showingTrackInfo = true;
        radio.pendingInfoItem = null;
        // The redraw comes after pendingInfoItem is cleared, so the list sees the lookup as
        // finished.
        radio.redrawList();
        radio.showDialog(2);
    }
}
