/*
 * Callback that closes progress dialog 3 and copies the item's title and the loaded tags into the
 * owner's track-info fields. It opens dialog 2 once those fields are filled.
 */
package com.mivorio.dev276233.app433380;

/**
 * Fills the track info from tag metadata and shows dialog 2.
 */
final class Radio90068TrackInfoListener implements MetadataListener2 {
    final Radio90068 radio;
    final AudioItem item;
    
    Radio90068TrackInfoListener(Radio90068 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    
    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        radio.removeDialog(3);
        // With trackInfoTask cleared, a later cancel of dialog 3 finds no task and does nothing.
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        // Null track info blanks artist, album and year. The title always comes from the item.
        if (trackInfo != null) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // Stream status lines do not apply on this path.
        radio.trackInfoShoutcast = "";
        // fillInTrackInfo comes after all five fields are assigned and before showingTrackInfo is
        // set.
        radio.fillInTrackInfo();
        radio.showingTrackInfo = true;
        radio.pendingTrackInfoItem = null;
        radio.redrawList();
        radio.showDialog(2);
    }
}
