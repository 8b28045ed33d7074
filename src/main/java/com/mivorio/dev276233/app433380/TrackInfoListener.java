/*
 * Answers a tag lookup for Radio85029 and fills the same page fields that StreamInfoListener fills
 * from stream data. Dialog 3 is removed and trackInfoItem cleared before anything else.
 * showDialog(2) runs only after every field, showingTrackInfo and trackInfoTask are written.
 */
package com.mivorio.dev276233.app433380;

/**
 * Fills the track info fields from track info metadata and shows the dialog. The stream statistics
 * field is always cleared.
 */
final class TrackInfoListener implements MetadataListener2 {
	final Radio85029            radio;
	final AudioItem track;

	TrackInfoListener(Radio85029 parent, AudioItem song) {
		radio = parent;
		track = song;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo trackInfo) {
		// Dismiss the progress dialog
		radio.removeDialog(3);

		radio.trackInfoItem = null;

		// Fill in the UI details, leaving them empty when there is no track info
		radio.trackInfoTitle = track.getTitle();
		// A null result still shows the dialog, with artist, album and year left empty.
		if (trackInfo != null) {
			radio.trackInfoArtist = trackInfo.getArtist();
			radio.trackInfoAlbum = trackInfo.getAlbum();
			radio.trackInfoYear = trackInfo.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}

		radio.trackInfoShoutcast = "";

		// Fill in the description and show the track info dialog
		radio.trackInfoDescription = track.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoTask = null;
		radio.showDialog(2);
	}
}
