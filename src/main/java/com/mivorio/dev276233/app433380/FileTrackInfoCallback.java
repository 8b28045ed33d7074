/*
 * Completion callback for a tag lookup on a Radio90069 page: it copies the item's title and the
 * loaded tags into the page's trackInfo fields, renders them, and swaps progress dialog 3 for info
 * dialog 2.
 */
package com.mivorio.dev276233.app433380;

/**
 * Fills the track-info fields from the item's tags, then shows dialog 2.
 */
final class FileTrackInfoCallback implements MetadataListener2 {
    final Radio90069 radio;
    final AudioItem item;

    FileTrackInfoCallback(Radio90069 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onMetadataLoaded(TrackInfo trackInfo) {
        // Progress dialog 3 is closed first.
        radio.removeDialog(3);
        // Clearing infoTask marks the lookup as finished for the page.
        radio.infoTask = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with title and artwork only.
        if (trackInfo != null) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // Tag info has no stream status, so that field is cleared.
        radio.trackInfoShoutcast = "";
        // Called only after all five fields are set, so it reads this item's values.
        radio.fillInTrackInfo();
        radio.showingTrackInfo = true;
        // The pending item is cleared once its result has been applied, before the list is
        // redrawn.
        radio.pendingInfoItem = null;
        radio.redrawList();
        radio.showDialog(2);
    }
}
