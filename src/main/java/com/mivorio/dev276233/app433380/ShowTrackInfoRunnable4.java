package com.mivorio.dev276233.app433380;

/**
 * Shows the track info dialog with only the item's title and location.
 */
final class ShowTrackInfoRunnable4 implements Runnable {

    //region Constructors

    ShowTrackInfoRunnable4(Radio85034 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    //endregion

    //region Runnable

    @Override
    public final void run() {
        // Dismiss the progress dialog.
        radio.removeDialog(3);

        radio.pendingTrackInfo = null;

        radio.trackInfoTask = null;

        // Populate the track info dialog with the item's title only.
        radio.trackInfoTitle = item.getTitle();
        // Clearing every other field keeps values from an earlier item out of the dialog.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";

        // Keep the item's description.
        radio.trackInfoDescription = item.getDescription();

        radio.trackInfoScrollY = 0;

        // Show the dialog.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    //endregion

    //region Properties

    final Radio85034 radio;

    final AudioItem item;

    //endregion

}
