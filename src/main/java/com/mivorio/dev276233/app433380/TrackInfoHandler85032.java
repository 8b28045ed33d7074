/*
 * Takes a tag lookup result for Radio85032 and writes its track info fields. The title and
 * description come from the item, and artist, album and year come from the tags. trackInfoItem is
 * cleared first, trackInfoTask only after showingTrackInfo is raised, and showDialog(2) runs last.
 */
package com.mivorio.dev276233.app433380;

/**
 * Fills Radio85032's track info fields from a bundled or stored track's tags, then swaps the
 * progress dialog (3) for the track info dialog (2).
 */
final class TrackInfoHandler85032 implements MetadataListener2 {

    TrackInfoHandler85032(Radio85032 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        // The item's title is used; TrackInfo.getTitle() is never read here.
        radio.trackInfoTitle = item.getTitle();
        // With no tag data, artist, album and year are blanked rather than left from an earlier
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
        // Tags have no stream section.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }

    final Radio85032 radio;
    final AudioItem item;
}
