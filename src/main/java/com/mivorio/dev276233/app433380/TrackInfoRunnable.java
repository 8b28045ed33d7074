/*
 * Opens dialog 2 for one item using only its title and description, with artist, album, year and
 * stream text emptied. First it removes dialog 3 and clears the pending item, and it resets the
 * scroll to the top.
 */
package com.mivorio.dev276233.app433380;

final class TrackInfoRunnable implements Runnable {
	TrackInfoRunnable(final Radio90063 owner, final AudioItem audioItem) {
		radio = owner;
		item = audioItem;
	}
	
	@Override
	public final void run() {
    	radio.removeDialog(3);
    	radio.pendingInfoItem = null;
        // Here the task is cleared before the fields are set.
        radio.infoTask = null;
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
	
	final AudioItem item;
	final Radio90063 radio;
}
