/*
 * Closes dialog 3 and clears the page's pending load state. It then sets the track info fields
 * from the item, blanking artist, album, year and shoutcast, and opens dialog 2.
 */
package com.mivorio.dev276233.app433380;

/**
 * Shows Radio85030's track info dialog with only the item's title and description, for an item
 * whose tags could not be read.
 */
final class Radio85030TrackInfoErrorRunnable implements Runnable {
	final Radio85030 radio;
	final AudioItem item;

	Radio85030TrackInfoErrorRunnable(Radio85030 parent, AudioItem track) {
		radio = parent;
		item = track;
	}

	@Override
	public final void run() {
		// Removing dialog 3 and nulling the task and the pending item leaves the same state a
		// cancel of the load does.
		radio.removeDialog(3);
		radio.pendingTrackInfoItem = null;
		radio.trackInfoLoadTask = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		// trackInfoScrollY starts again at 0 for the new item.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		// showingTrackInfo is already true when showDialog(2) is called.
		radio.showDialog(2);
	}
}
