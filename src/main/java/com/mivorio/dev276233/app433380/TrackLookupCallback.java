/*
 * Runs when the track lookup finishes. It removes dialog 3, fills the track info fields from the
 * item and the returned artist, album and year, and shows dialog 2.
 */
package com.mivorio.dev276233.app433380;

/**
 * Callback for the track metadata lookup.
 * Formats and displays the metadata in the track info dialog.
 */
final class TrackLookupCallback implements MetadataListener2 {

    final Radio85039 radio;
    final AudioItem item;

    TrackLookupCallback(Radio85039 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();

        // A null result clears artist, album and year instead of failing, while the title always
        // comes from the item.
        if (trackInfo != null) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        }
        else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        // The stream status block is always emptied, as this lookup supplies none.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        radio.trackInfoScrollY = 0;

        radio.showingTrackInfo = true;

        radio.trackInfoTask = null;
        radio.showDialog(2);
    }

}
