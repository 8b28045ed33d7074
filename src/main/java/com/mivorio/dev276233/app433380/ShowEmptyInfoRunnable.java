/*
 * Finishes a track-info lookup for Radio90069 that found nothing. It removes dialog 3, clears the
 * pending item and task, and redraws the list. It then shows dialog 2 with only the item title.
 */
package com.mivorio.dev276233.app433380;

final class ShowEmptyInfoRunnable implements Runnable {
    final Radio90069 radio;
    final AudioItem item;

    ShowEmptyInfoRunnable(Radio90069 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.pendingInfoItem = null;
        radio.infoTask = null;
        radio.redrawList();
        radio.trackInfoTitle = item.getTitle();
        // Artist, album, year and status are blanked so values from an earlier item do not carry
        // over into this dialog.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.fillInTrackInfo();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
