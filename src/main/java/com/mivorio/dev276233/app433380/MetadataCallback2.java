package com.mivorio.dev276233.app433380;

/**
 * Fills the track info fields from stream metadata and shows dialog 2 in place of dialog 3.
 */
final class MetadataCallback2 implements MetadataListener {
    final AudioItem item;
    final Radio85025 radio;

    MetadataCallback2(Radio85025 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata metadata) {
        this.radio.removeDialog(3);
        Radio85025.resetTrackInfoDialog(this.radio);
        // Null or the shared empty instance, compared by identity, gives the bare title and no
        // stream block.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        } else {
            String separator = System.getProperty("line.separator");
            // A non-empty description goes under the title after a blank line, two separators in
            // all.
            if (metadata.getSongTitle().length() > 0) {
                this.radio.trackInfoTitle = this.item.getTitle() + separator + separator + metadata.getSongTitle();
            } else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }
            // Any non-zero status counts as online.
            String status = metadata.getStreamStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline);
            this.radio.trackInfoShoutcast = status
                    + separator
                    + this.radio.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners()))
                    + separator
                    + this.radio.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners()))
                    + separator
                    + this.radio.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners()))
                    + separator
                    + this.radio.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()));
        }
        // Stream metadata has no artist, album or year, so these are cleared rather than left from
        // an earlier track.
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoUrl = this.item.getUri();
        Radio85025.populateTrackInfo(this.radio);
        this.radio.showingTrackInfo = true;
        Radio85025.hideTrackInfoViews(this.radio);
        this.radio.showDialog(2);
    }
}
