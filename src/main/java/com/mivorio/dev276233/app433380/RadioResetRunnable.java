/*
 * Opens the track-info dialog using only the item's own title and description, with artist, album,
 * year and stream summary blank. As in the metadata callbacks, it first removes dialog 3 and
 * clears the pending item and task, so no lookup still counts as in flight.
 */
package com.mivorio.dev276233.app433380;

final class RadioResetRunnable implements Runnable {

    final Radio85042 radio;
    final AudioItem item;

    RadioResetRunnable(Radio85042 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);

        radio.pendingTrackInfoItem = null;
        radio.trackInfoTask = null;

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
}
