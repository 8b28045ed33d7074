package com.mivorio.dev276233.app433380;

/**
 * Fills the track info dialog from loaded tag data for one item and shows it.
 */
final class TrackInfoCallback2 implements MetadataListener2 {

    //region Constructors

    TrackInfoCallback2(Radio85034 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    //endregion

    //region MetadataListener2

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        // Dismiss the progress dialog.
        radio.removeDialog(3);

        radio.pendingTrackInfo = null;

        // Use the results to populate the track info dialog.
        radio.trackInfoTitle = item.getTitle();

        // With no tag data, artist, album and year are blanked rather than left from a previous
        // item.
        if (trackInfo != null) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        // This kind of result has no stream section, so it is always cleared.
        radio.trackInfoShoutcast = "";

        // Keep the item's description.
        radio.trackInfoDescription = item.getDescription();

        radio.trackInfoScrollY = 0;

        // Show the dialog.
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }

    //endregion

    //region Properties

    final Radio85034 radio;

    final AudioItem item;

    //endregion

}
