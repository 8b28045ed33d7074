/*
 * Shows track info built from the item alone, with its title and description and every other field
 * blank. Before dialog 2 opens, it removes dialog 3 and clears both the pending item and the
 * pending task.
 */
package com.mivorio.dev276233.app433380;

final class ShowTrackInfoRunnable implements Runnable {
	final Radio85022 radio;
	final AudioItem item;
	
	ShowTrackInfoRunnable(Radio85022 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
	    this.radio.removeDialog(3);
	    radio.pendingTrackInfoItem = null;
	    radio.pendingTask = null;
	    
			this.radio.trackInfoTitle = item.getTitle();
	    this.radio.trackInfoArtist = "";
	    this.radio.trackInfoAlbum = "";
	    this.radio.trackInfoYear = "";
	    this.radio.trackInfoShoutcast = "";
	    this.radio.trackInfoDescription = item.getDescription();

	    // The scroll offset resets to the top for each item, so the view does not open at an
	    // earlier item's position.
	    radio.trackInfoScrollY = 0;
	    this.radio.showingTrackInfo = true;
	    this.radio.showDialog(2);
	}
}
