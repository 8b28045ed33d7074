package com.mivorio.dev276233.app433380;

/**
 * Fills the track info fields from tag data and shows dialog 2 in place of dialog 3.
 */
final class InfoCallback implements MetadataListener2 {
    final AudioItem item;
    final Radio85025 radio;

    InfoCallback(Radio85025 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        this.radio.removeDialog(3);
        Radio85025.resetTrackInfoDialog(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        // Null tag data leaves artist, album and year empty instead of keeping a previous track's
        // values.
        if (trackInfo != null) {
            this.radio.trackInfoArtist = trackInfo.getArtist();
            this.radio.trackInfoAlbum = trackInfo.getAlbum();
            this.radio.trackInfoYear = trackInfo.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        // Tag data has no stream block, so it is cleared.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoUrl = this.item.getUri();
        Radio85025.populateTrackInfo(this.radio);
        this.radio.showingTrackInfo = true;
        Radio85025.hideTrackInfoViews(this.radio);
        this.radio.showDialog(2);
    }
}
