/*
 * Shows track info built only from the item: it clears the pending track and task, sets title and
 * description, empties the other fields, resets scrollY to 0, and marks showingTrackInfo before
 * opening dialog 2.
 */
package com.mivorio.dev276233.app433380;

final class TrackInfoFallbackRunnable85040 implements Runnable {
    final Radio85040 radio;
    final AudioItem item;

    TrackInfoFallbackRunnable85040(Radio85040 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    public final void run() {
        radio.removeDialog(3);
        radio.pendingTrack = null;
        radio.pendingTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.scrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
