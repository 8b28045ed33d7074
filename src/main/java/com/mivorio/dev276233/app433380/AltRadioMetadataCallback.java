/*
 * Fills the track-info fields on Radio85043 from stream metadata and then opens dialog 2 to show
 * them. It first removes dialog 3 and clears pendingTrackInfoItem and trackInfoTask, so the page
 * no longer treats a lookup as in flight. Artist, album and year are blanked on every call; only
 * the title, the multi-line stream summary and the description carry data.
 */
package com.mivorio.dev276233.app433380;

final class AltRadioMetadataCallback implements MetadataListener {

    final Radio85043 radio;
    final AudioItem item;

    AltRadioMetadataCallback(Radio85043 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onStreamMetadataLoaded(StreamMetadata shoutcastInfo) {
        radio.removeDialog(3);

        radio.pendingTrackInfoItem = null;

        // A null result and the shared empty instance, compared by identity, both count as no
        // stream data: only the item title is shown and the summary stays blank.
        if (shoutcastInfo == null || shoutcastInfo == StreamMetadata.empty()) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            String lineSeparator = System.getProperty("line.separator");

            if (shoutcastInfo.getSongTitle().length() > 0) {
                // Example: item title "Jazz FM" with song "Blue" becomes "Jazz FM", an empty line,
                // then "Blue".
                radio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + shoutcastInfo.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }

            // Any nonzero stream status reads as online; only 0 reads as offline.
            String streamStatus = shoutcastInfo.getStreamStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline);
            radio.trackInfoShoutcast = streamStatus + lineSeparator +
                    radio.getString(R.string.metadata_current_listeners, shoutcastInfo.getCurrentListeners(), shoutcastInfo.getUniqueListeners()) + lineSeparator +
                    radio.getString(R.string.metadata_peak_listeners, shoutcastInfo.getPeakListeners()) + lineSeparator +
                    radio.getString(R.string.metadata_max_listeners, shoutcastInfo.getMaxListeners()) + lineSeparator +
                    radio.getString(R.string.metadata_bitrate, shoutcastInfo.getBitrate());
        }

        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();

        // Reset so the dialog opens at the top rather than at a previous scroll offset.
        radio.trackInfoScrollY = 0;

        radio.showingTrackInfo = true;

        radio.trackInfoTask = null;

        radio.showDialog(2);
    }
}
