/*
 * Runnable for Radio90062. It closes dialog 3, clears the pending item and info task, fills the
 * track fields from the item, and opens dialog 2.
 */
package com.mivorio.dev276233.app433380;

/**
 * Shows the info dialog with only the item's title and URL; every other field is blanked.
 */
final class ShowInfoRunnable implements Runnable {
	private final Radio90062 radio;
	private final AudioItem item;
	
	ShowInfoRunnable(Radio90062 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.pendingInfoItem = null;
		radio.infoTask = null;
		
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = ""; //$NON-NLS-1$
		radio.trackInfoAlbum = ""; //$NON-NLS-1$
		radio.trackInfoYear = ""; //$NON-NLS-1$
		radio.trackInfoShoutcast = ""; //$NON-NLS-1$
		radio.trackInfoDescription = item.getDescription();
		
		// Set to 0 so the dialog opens at its top instead of at the previous item's offset.
		radio.trackInfoScrollY = 0;

		// Cleared again by the reset listeners when the dialog is clicked or cancelled.
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
