/*
 * Takes the tag data loaded for one item of Radio85030, fills the page's track info fields and
 * opens dialog 2 after removing dialog 3. The fields must be set before showDialog(2), since they
 * are what that dialog is given to show.
 */
package com.mivorio.dev276233.app433380;

/**
 * Shows the file tags of one of Radio85030's items; title and description always come from the
 * item itself.
 */
final class TrackInfoResultCallback implements MetadataListener2 {
	final Radio85030 radio;
	final AudioItem item;

	TrackInfoResultCallback(Radio85030 parent, AudioItem track) {
		radio = parent;
		item = track;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo info) {
		radio.removeDialog(3);
		radio.pendingTrackInfoItem = null;
		radio.trackInfoTitle = item.getTitle();
		// A null info leaves artist, album and year empty instead of null.
		if (info != null) {
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		// A file lookup has no stream status, so this field is always emptied.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		// Scroll is reset so the dialog opens at its top rather than where an earlier item was
		// left.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		// The load task is cleared before the dialog opens, ending the lookup.
		radio.trackInfoLoadTask = null;
		radio.showDialog(2);
	}
}
