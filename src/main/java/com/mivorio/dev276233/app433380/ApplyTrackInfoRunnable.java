package com.mivorio.dev276233.app433380;

/**
 * Dismisses the existing dialog and shows a new one for the specified item.
 */
final class ApplyTrackInfoRunnable implements Runnable {
    final Radio85020 radio;
    final AudioItem item;

    ApplyTrackInfoRunnable(Radio85020 parent, AudioItem item) {
        this.radio = parent;
        this.item = item;
    }

    /**
     * Shows only the item's own title and description. Every metadata field is cleared, so values
     * from an earlier lookup cannot remain.
     */
    @Override
    public void run() {
        radio.removeDialog(3);
        Radio85020.clearPendingTrackInfo(radio);

        Radio85020.clearPendingTask(radio);

        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";

        radio.trackInfoDescription = item.getDescription();
        // Must run before showDialog(2) so the dialog opens at the top of the new fields.
        Radio85020.resetTrackInfoScroll(radio);

        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
