/*
 * Fills Radio85029's track info fields from a single track and opens the info dialog. It first
 * closes dialog 3 and clears the page's pending task and item, so the page no longer counts a
 * lookup as running.
 */
package com.mivorio.dev276233.app433380;

/**
 * Shows the track info dialog with only the title and description, clearing every other text field.
 */
final class Radio85029TrackInfoRunnable implements Runnable {
	final Radio85029            radio;
	final AudioItem track;

	Radio85029TrackInfoRunnable(Radio85029 parent, AudioItem song) {
		radio = parent;
		track = song;
	}

	@Override
	public final void run() {
		// Dismiss the progress dialog
		radio.removeDialog(3);

		// Item and task are both nulled, so no lookup counts as pending once this runs.
		radio.trackInfoItem = null;
		// The task is cleared before the fields are filled.
		radio.trackInfoTask = null;

		// Display track info
		radio.trackInfoTitle = track.getTitle();
		// Empty strings, not null, blank the fields that the track does not supply.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";

		// Fill in the description and show the track info dialog
		radio.trackInfoDescription = track.getDescription();
		// trackInfoScrollY goes back to 0 for each track shown.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		// Every field is set before showDialog(2) is called.
		radio.showDialog(2);
	}
}
