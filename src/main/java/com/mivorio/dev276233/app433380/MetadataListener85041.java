/*
 * Fills the Radio85041 track-info fields from stream metadata once it has loaded, then opens
 * dialog 2. Dialog 3 is removed and pendingTrack cleared first. showingTrackInfo is set and
 * pendingTask cleared just before the dialog is shown.
 */
package com.mivorio.dev276233.app433380;

final class MetadataListener85041 implements MetadataListener {
    final Radio85041 radio;
    final AudioItem item;

    MetadataListener85041(Radio85041 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    public final void onStreamMetadataLoaded(StreamMetadata metadata) {
        radio.removeDialog(3);
        radio.pendingTrack = null;
        // Null or empty metadata keeps just the item title and leaves the shoutcast text empty.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            String separator = System.getProperty("line.separator");
            // A non-empty song title follows the item title after two line separators, so it
            // appears below a blank line.
            if (metadata.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // Any non-zero stream status counts as online. The shoutcast text then holds the
            // status, current and unique listeners, peak, maximum and bitrate, each on its own
            // line.
            String status = metadata.getStreamStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline);
            radio.trackInfoShoutcast = new StringBuilder().append(status).append(separator).append(radio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())})).append(separator).append(radio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(metadata.getPeakListeners())})).append(separator).append(radio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(metadata.getMaxListeners())})).append(separator).append(radio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(metadata.getBitrate())})).toString();
        }
        // These fields are emptied here whatever the metadata holds.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.scrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingTask = null;
        radio.showDialog(2);
    }
}
