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
     * Dialog 3 is removed and loading ended before any field is filled. The dialog's scroll is
     * reset before showDialog(2), which reads the new values.
     */
    @Override
    public void onMetadataLoaded(TrackInfo metadata) {
        radio.removeDialog(3);
        Radio85020.clearPendingTrackInfo(radio);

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
        Radio85020.resetTrackInfoScroll(radio);

        // Set before showing. DismissFlagOnCancel and DismissFlagOnClick clear it again.
        radio.showingTrackInfo = true;
        Radio85020.clearPendingTask(radio);
        radio.showDialog(2);
    }
}
