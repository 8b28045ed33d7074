/*
 * Receives the metadata load result for one Radio85041 item. It drops dialog 3 and the pending
 * track, takes the title and description from the item, zeroes scrollY, sets showingTrackInfo and
 * clears pendingTask before showing dialog 2.
 */
package com.mivorio.dev276233.app433380;

final class TrackInfoListener85041 implements MetadataListener2 {
    final Radio85041 radio;
    final AudioItem item;

    TrackInfoListener85041(Radio85041 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    public final void onMetadataLoaded(TrackInfo trackInfo) {
        radio.removeDialog(3);
        radio.pendingTrack = null;
        radio.trackInfoTitle = item.getTitle();
        // Without track info, artist, album and year are blanked so nothing stale from a previous
        // item shows.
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
        radio.trackInfoDescription = item.getDescription();
        radio.scrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingTask = null;
        radio.showDialog(2);
    }
}
