package com.mivorio.dev276233.app433380;

/**
 * Dismisses the existing dialog and shows a new one for the specified item.
 */
final class ApplyTrackInfoRunnable21 implements Runnable {
    final Radio85021 radio;
	final AudioItem item;
	
	ApplyTrackInfoRunnable21(Radio85021 parent, AudioItem item) {
        this.radio = parent;
		this.item = item;
	}
	
	/**
	 * Shows only the item's title and description, clearing every metadata field. The dialog scroll
	 * is reset before showDialog(2).
	 */
	@Override
	public void run() {
        radio.removeDialog(3);
        radio.trackInfoItem = null;

        radio.loadTask = null;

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
