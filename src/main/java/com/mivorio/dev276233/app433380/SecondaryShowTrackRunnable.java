/*
 * Opens dialog 2 on the Radio90065 screen for one item, with only its title and description, after
 * removing dialog 3 and clearing infoTask and pendingInfoItem.
 */
package com.mivorio.dev276233.app433380;

final class SecondaryShowTrackRunnable implements Runnable {
	SecondaryShowTrackRunnable(Radio90065 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		this.radio.removeDialog(3);
		this.radio.pendingInfoItem = null;
		this.radio.infoTask = null;
		this.radio.trackInfoTitle = this.item.getTitle();
		// Every other field is blanked so nothing from a previous item or stream stays in the
		// shared fields.
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		this.radio.scrollY = 0;
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(2);
	}

	final Radio90065 radio;
	final AudioItem item;
}
