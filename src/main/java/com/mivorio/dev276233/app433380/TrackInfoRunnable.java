package com.mivorio.dev276233.app433380;

/**
 * Shows the track-info dialog with only the title and URL set and every other field blank.
 */
final class TrackInfoRunnable implements Runnable {
	TrackInfoRunnable(final Radio90063 owner, final AudioItem audioItem) {
		radio = owner;
		item = audioItem;
	}
	
	@Override
	public final void run() {
    	radio.removeDialog(3);
    	radio.clearInfoTask();
        // Here the controller task is cleared before the fields are set.
        radio.clearControllerTask();
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoUrl = item.getUrl();
		
		radio.retrieveTrackInfoScroll();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
	}
	
	final AudioItem item;
	final Radio90063 radio;
}
