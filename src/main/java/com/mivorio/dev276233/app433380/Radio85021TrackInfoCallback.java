package com.mivorio.dev276233.app433380;

/**
 * {@link MetadataListener} that fills in the stream info and shows the track info dialog.
 */
final class Radio85021TrackInfoCallback implements MetadataListener {

    final Radio85021 radio;

    final AudioItem item;

    Radio85021TrackInfoCallback(Radio85021 parent, AudioItem item) {
        this.radio = parent;
        this.item = item;
    }

    /**
     * Dialog 3 is removed and loading ended before the fields are filled. prepareTrackInfo runs
     * before showDialog(2).
     */
    @Override
    public void onStreamMetadataLoaded(StreamMetadata metadata) {
        radio.removeDialog(3);
        radio.endTrackInfoLoading();

        String lineSeparator;
        // Compared by reference, so only the shared empty instance counts as empty. That case is
        // handled like null.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            lineSeparator = System.getProperty("line.separator");

            // A song name goes below the title after a blank line, for example "Station", "",
            // "Song". An empty song name keeps just the title.
            if (metadata.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }

            // A non-zero status reads as online and zero as offline. The five lines are joined by
            // line separators, with none after the last.
            radio.trackInfoShoutcast = ((metadata.getStreamStatus() != 0) ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline))
                    + lineSeparator + radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + lineSeparator
                    + radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + lineSeparator
                    + radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + lineSeparator
                    + radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }

        // A stream lookup never supplies artist, album or year.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";

        radio.trackInfoDescription = item.getDescription();
        radio.prepareTrackInfo();

        radio.showingTrackInfo = true;
        radio.clearTrackInfoTask();
        radio.showDialog(2);
    }
}
