/*
 * Finishes the tag lookup of a Radio90066 page on the metadata callback: it closes progress dialog
 * 3, clears infoLoader and pendingItem, sets the five track fields, renders them with
 * fillInTrackInfo and opens dialog 2.
 */
package com.mivorio.dev276233.app433380;

/**
 * Fills the track info from tag metadata and shows dialog 2.
 */
final class LocalInfoCallback implements MetadataListener2 {
    final Radio90066 radio;
    final AudioItem item;
    
    LocalInfoCallback(Radio90066 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    
    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        radio.removeDialog(3);
        radio.infoLoader = null;
        radio.trackTitle = item.getTitle();
        // Null track info blanks artist, album and year. The title always comes from the item.
        if (trackInfo != null) {
            radio.trackArtist = trackInfo.getArtist();
            radio.trackAlbum = trackInfo.getAlbum();
            radio.trackYear = trackInfo.getYear();
        } else {
            radio.trackArtist = "";
            radio.trackAlbum = "";
            radio.trackYear = "";
        }
        // Stream status lines do not apply on this path.
        radio.trackShoutcast = "";
        // Follows all five assignments, so it sees this item's values.
        radio.fillInTrackInfo();
        // Set before redrawList and showDialog, so both run with the flag already true.
        radio.showingTrackInfo = true;
        radio.pendingItem = null;
        radio.redrawList();
        radio.showDialog(2);
    }
}
