/*
 * Does the same job as the Radio90066 listener, but for Radio90068. It closes dialog 3 and clears
 * trackInfoTask. It builds the title with an optional song line and a five-line stats block,
 * blanks the artist, album and year, and calls fillInTrackInfo. It then clears
 * pendingTrackInfoItem, redraws the list and opens dialog 2. Every field is written before the
 * refresh and before the dialog is shown.
 */
package com.mivorio.dev276233.app433380;

/**
 * Fills the track info fields from stream metadata and shows dialog 2. Each instance is tied to
 * one item.
 */
final class RemoteTrackInfoListener implements MetadataListener {
    /**
     * The page to fill and the item that names the dialog. Neither changes after construction.
     */
    final Radio90068 radio;
    final AudioItem item;
    
    RemoteTrackInfoListener(Radio90068 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    
    @Override
    public final void onStreamMetadataLoaded(StreamMetadata metaData) {
        // Dialog 3 is removed and the loader cleared before any field is written.
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        String onlineStatus;
        // Null and the shared empty instance both fall back to the bare item title with no stream
        // lines.
        if (metaData != null && metaData != StreamMetadata.empty()) {
            // Lines are joined with the platform separator. A song title is placed after one empty
            // line below the item title.
            String newLine = System.getProperty("line.separator");
            // A blank description leaves the title alone. Otherwise the title is followed by an
            // empty line and the description.
            if (metaData.getSongTitle().length() > 0)
                radio.trackInfoTitle = item.getTitle() + newLine + newLine + metaData.getSongTitle();
            else
                radio.trackInfoTitle = item.getTitle();
            // A status of 0 is offline; every other value, negative ones included, is online.
            if (metaData.getStreamStatus() != 0)
                onlineStatus = radio.getString(R.string.metadata_status_online);
            else
                onlineStatus = radio.getString(R.string.metadata_status_offline);
            // Five lines: status, current/total listeners, peak, max and bitrate.
            radio.trackInfoShoutcast = onlineStatus + newLine
                                       + radio.getString(R.string.metadata_current_listeners, Integer.valueOf(metaData.getCurrentListeners()), Integer.valueOf(metaData.getUniqueListeners())) + newLine
                                       + radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(metaData.getPeakListeners())) + newLine
                                       + radio.getString(R.string.metadata_max_listeners, Integer.valueOf(metaData.getMaxListeners())) + newLine
                                       + radio.getString(R.string.metadata_bitrate, Integer.valueOf(metaData.getBitrate()));
        } else {
            // Stats text is emptied so a previous item's numbers cannot linger beside this title.
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        // Stream metadata gives no artist, album or year, so these are always blanked.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        // Runs after all five trackInfo fields are assigned, so it works on this item's values
        // only.
        radio.fillInTrackInfo();
        radio.showingTrackInfo = true;
        radio.pendingTrackInfoItem = null;
        radio.redrawList();
        radio.showDialog(2);
    }
}
