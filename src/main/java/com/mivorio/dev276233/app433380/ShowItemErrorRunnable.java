/*
 * Runnable for Radio90066. It closes dialog 3, drops the pending item and loader, and refreshes
 * the list. It then fills the track fields from the item's title, with the others blank, and opens
 * dialog 2.
 */
package com.mivorio.dev276233.app433380;

/**
 * Fallback that shows only the item's title and art, with every other field blank.
 */
final class ShowItemErrorRunnable implements Runnable {
    final Radio90066 radio;
    final AudioItem item;
    
    ShowItemErrorRunnable(Radio90066 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    
    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.pendingItem = null;
        // Unlike the listeners, this redraws the list before the fields are set.
        radio.infoLoader = null;
        radio.redrawList();
        radio.trackTitle = item.getTitle();
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackShoutcast = "";
        // Runs after the five fields are set and before showDialog, so dialog 2 gets this item's
        // values.
        radio.fillInTrackInfo();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
