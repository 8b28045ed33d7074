package com.mivorio.dev276233.app433380;

/**
 * Shows dialog 2 with only the title and URL, every other track field emptied.
 */
final class ShowTrackInfoRunnable2 implements Runnable {
    final AudioItem item;
    final Radio85025 radio;

    ShowTrackInfoRunnable2(Radio85025 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before dialog 2 opens, so the two never show together.
        this.radio.removeDialog(3);
        Radio85025.resetTrackInfoDialog(this.radio);
        Radio85025.hideTrackInfoViews(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoUrl = this.item.getUri();
        Radio85025.populateTrackInfo(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
