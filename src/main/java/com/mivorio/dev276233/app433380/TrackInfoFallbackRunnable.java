package com.mivorio.dev276233.app433380;

/**
 * Fills the track info fields from the item alone, clearing the other fields,
 * and shows the track info dialog.
 */
final class TrackInfoFallbackRunnable implements Runnable {

    final Radio85039 radio;
    final AudioItem item;

    TrackInfoFallbackRunnable(Radio85039 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before anything else, so it is gone by the time showDialog(2) opens
        // the track info.
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        radio.trackInfoTask = null;
        // Title and description come from the item; the other fields are cleared
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        // The flag is set before showDialog(2), and only the cancel and click listeners set it
        // back to false.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

}
