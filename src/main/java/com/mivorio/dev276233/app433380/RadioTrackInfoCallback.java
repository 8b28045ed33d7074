package com.mivorio.dev276233.app433380;

/**
 * {@link MetadataListener2} that fills in the track info and shows the track info dialog.
 */
final class RadioTrackInfoCallback implements MetadataListener2 {

    final Radio85020 radio;
    final AudioItem item;

    RadioTrackInfoCallback(Radio85020 parent, AudioItem item) {
        this.radio = parent;
        this.item = item;
    }

    /**
     * Dialog 3 is removed and loading ended before any field is filled. prepareTrackInfo runs
     * before showDialog(2) so that the dialog reads the new values.
     */
    @Override
    public void onMetadataLoaded(TrackInfo metadata) {
        radio.removeDialog(3);
        radio.endTrackInfoLoading();

        radio.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year empty rather than null. Title and
        // description always come from the item.
        if (metadata != null) {
            radio.trackInfoArtist = metadata.getArtist();
            radio.trackInfoAlbum = metadata.getAlbum();
            radio.trackInfoYear = metadata.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        radio.trackInfoShoutcast = "";

        radio.trackInfoDescription = item.getDescription();
        radio.prepareTrackInfo();

        // Set before showing. DismissFlagOnCancel and DismissFlagOnClick clear it again.
        radio.showingTrackInfo = true;
        radio.clearTrackInfoTask();
        radio.showDialog(2);
    }
}
