package com.mivorio.dev276233.app433380;

/**
 * Opens dialog 2 for an item with no metadata. Artist, album, year and stream fields are set to
 * empty, so nothing from a previous item shows.
 */
final class ShowTrackRunnable implements Runnable {
    ShowTrackRunnable(Radio90064 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Radio90064.clearTrackInfo(this.radio);
        Radio90064.cancelInfoRequests(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDetail = this.item.getDetail();
        Radio90064.refreshTrackInfoView(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }

    final Radio90064 radio;
    final AudioItem item;
}
