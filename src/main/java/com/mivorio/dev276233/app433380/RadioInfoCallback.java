/*
 * Takes loaded track metadata for an item and fills Radio85042's track-info fields with its title,
 * artist, album, year and description. It then opens dialog 2, after removing dialog 3 and
 * clearing the pending item. A null result leaves artist, album and year empty; the stream summary
 * is always blank here.
 */
package com.mivorio.dev276233.app433380;

final class RadioInfoCallback implements MetadataListener2 {

    final Radio85042 radio;
    final AudioItem item;

    RadioInfoCallback(Radio85042 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo info) {
        radio.removeDialog(3);

        radio.pendingTrackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();

        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        // Reset so the dialog starts at the top, not at an earlier scroll offset.
        radio.trackInfoScrollY = 0;

        radio.showingTrackInfo = true;

        // Cleared so no lookup counts as running once the dialog is up.
        radio.trackInfoTask = null;

        radio.showDialog(2);
    }
}
