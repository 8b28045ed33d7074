/*
 * Shows Radio85032's track info dialog with only the item's title and description. Before that it
 * removes dialog 3 and drops both trackInfoItem and trackInfoTask.
 */
package com.mivorio.dev276233.app433380;

/**
 * Posted by Radio85032 when a bundled track cannot be opened for its tags: shows the track info
 * dialog with what the item itself holds.
 */
final class TrackInfoErrorRunnable85032 implements Runnable {

    TrackInfoErrorRunnable85032(Radio85032 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        // Unlike the metadata callbacks, this nulls the task before the fields are written.
        // showDialog(2) still comes after all of them.
        radio.trackInfoTask = null;
        // Only the title and description come from the item; the other fields are cleared.
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio85032 radio;
    final AudioItem item;
}
