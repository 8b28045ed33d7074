package com.mivorio.dev276233.app433380;

/**
 * Fills the track info fields from stream metadata and shows dialog 2 in place of dialog 3.
 */
final class StreamTrackInfoCallback implements MetadataListener {
    final AudioItem item;
    final Radio85026 radio;

    StreamTrackInfoCallback(Radio85026 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata streamMetadata) {
        this.radio.removeDialog(3);
        Radio85026.resetTrackInfoDialog(this.radio);
        // Null or the shared empty instance, compared by identity, gives the bare title and no
        // stream block.
        if (streamMetadata == null || streamMetadata == StreamMetadata.empty()) {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        } else {
            String lineSeparator = System.getProperty("line.separator");
            // A non-empty description goes under the title after a blank line, two separators in
            // all.
            if (streamMetadata.getSongTitle().length() > 0) {
                this.radio.trackInfoTitle = this.item.getTitle() + lineSeparator + lineSeparator + streamMetadata.getSongTitle();
            } else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }
            // Any non-zero status counts as online.
            String status = streamMetadata.getStreamStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline);
            this.radio.trackInfoShoutcast = status
                    + lineSeparator
                    + this.radio.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(streamMetadata.getCurrentListeners()),
                            Integer.valueOf(streamMetadata.getUniqueListeners()))
                    + lineSeparator
                    + this.radio.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(streamMetadata.getPeakListeners()))
                    + lineSeparator
                    + this.radio.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(streamMetadata.getMaxListeners()))
                    + lineSeparator
                    + this.radio.getString(R.string.metadata_bitrate, Integer.valueOf(streamMetadata.getBitrate()));
        }
        // Stream metadata has no artist, album or year, so these are cleared rather than left from
        // an earlier track.
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoUrl = this.item.getUri();
        Radio85026.populateTrackInfo(this.radio);
        this.radio.showingTrackInfo = true;
        Radio85026.hideTrackInfoViews(this.radio);
        this.radio.showDialog(2);
    }
}
