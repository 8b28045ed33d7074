/*
 * Writes Radio85033's track info fields in a fixed order. The title and stream block come from the
 * metadata, artist, album and year are cleared, and the description comes from the item. Only once
 * all of these are set does it raise showingTrackInfo, null trackInfoTask and call showDialog(2),
 * so the dialog is built from the new values. trackInfoItem is cleared first, in every case.
 */
package com.mivorio.dev276233.app433380;

/**
 * Fills Radio85033's track info fields from a live stream's status for item, then swaps the
 * progress dialog (3) for the track info dialog (2). Written on the model of its pair partner
 * Radio85032's stream callback.
 */
final class TrackInfoCallback85033 implements MetadataListener {

    /**
     * Holds the page to fill and the item the lookup was started for.
     */
    TrackInfoCallback85033(Radio85033 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onStreamMetadataLoaded(StreamMetadata metadata) {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        // A null result and the shared empty instance both fall back to the plain item title with
        // no status text.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // Item "Jazz FM" and song "Blue" give "Jazz FM", a blank line, then "Blue".
                radio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
                        + metadata.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // Any nonzero status counts as online.
            String status = radio.getString(metadata.getStreamStatus() != 0
                    ? R.string.metadata_status_online : R.string.metadata_status_offline);
            // The int counts become format arguments through autoboxing. Example: status 7, 20
            // current and 15 unique, 30 peak, 100 max and bitrate 128 give the online line, then
            // lines formatted with 20 and 15, 30, 100 and 128. The last line has no trailing
            // separator.
            radio.trackInfoShoutcast = status + lineSeparator
                    + radio.getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners())
                    + lineSeparator
                    + radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())
                    + lineSeparator
                    + radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())
                    + lineSeparator
                    + radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        // Stream metadata gives no artist, album or year.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }

    final Radio85033 radio;
    final AudioItem item;
}
