/*
 * Shows dialog 2 with only the item's title and no metadata. It closes dialog 3, clears the
 * pending item and loader, redraws the list and blanks every other field before opening the
 * dialog.
 */
package com.mivorio.dev276233.app433380;

final class Radio90067TrackInfoRunnable implements Runnable {
    final Radio90067 radio;
    final AudioItem item;
    
    Radio90067TrackInfoRunnable(Radio90067 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    
    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.trackInfoLoader = null;
        // The redraw follows the clearing of trackInfoItem, so the list is drawn with no pending
        // item.
        radio.redrawList();
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.fillInTrackInfo();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
