/*
 * Runnable that, run on Radio90068, closes dialog 3, clears the pending item and the track-info
 * task, and opens dialog 2 with the item's title and every other track-info text field empty.
 */
package com.mivorio.dev276233.app433380;

/**
 * Fallback that shows only the item's title and art, with every other field blank.
 */
final class AssetErrorRunnable implements Runnable {
    final Radio90068 radio;
    final AudioItem item;
    
    AssetErrorRunnable(Radio90068 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    
    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        // Unlike the listeners, this redraws the list before the fields are set.
        radio.trackInfoTask = null;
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
