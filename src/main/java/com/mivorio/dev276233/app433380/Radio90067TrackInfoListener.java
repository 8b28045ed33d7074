/*
 * Handles tag metadata loaded for one audio item. It closes dialog 3, clears the loader and fills
 * the title from the item. Artist, album and year come from trackInfo, or are blank when it is
 * null. The stream block is always empty.
 */
package com.mivorio.dev276233.app433380;

final class Radio90067TrackInfoListener implements MetadataListener2 {
    final Radio90067 radio;
    final AudioItem item;
    
    Radio90067TrackInfoListener(Radio90067 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    
    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        radio.removeDialog(3);
        radio.trackInfoLoader = null;
        radio.trackInfoTitle = item.getTitle();
        if (trackInfo != null) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        // Same order as the stream listener: fields first, then fillInTrackInfo, then the flag,
        // list redraw and dialog 2.
        radio.fillInTrackInfo();
        radio.showingTrackInfo = true;
        radio.trackInfoItem = null;
        radio.redrawList();
        radio.showDialog(2);
    }
}
