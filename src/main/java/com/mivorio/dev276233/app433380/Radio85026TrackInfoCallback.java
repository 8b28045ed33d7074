/*
 * Takes loaded track metadata, fills the activity's track info fields from it and from the item,
 * then removes dialog 3 and shows dialog 2.
 */
package com.mivorio.dev276233.app433380;

final class Radio85026TrackInfoCallback implements MetadataListener2 {
	Radio85026TrackInfoCallback(Radio85026 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	private final Radio85026 radio;
	private final AudioItem  item;

	@Override
	public final void onMetadataLoaded(TrackInfo trackInfo) {
		this.radio.removeDialog(3);
		this.radio.pendingTrackItem = null;

		this.radio.trackInfoTitle = this.item.getTitle();
		// A null result still shows the dialog, with only title and description filled.
		if (trackInfo != null) {
			this.radio.trackInfoArtist = trackInfo.getArtist();
			this.radio.trackInfoAlbum =  trackInfo.getAlbum();
			this.radio.trackInfoYear =   trackInfo.getYear();
		}
		else {
			this.radio.trackInfoArtist = "";
			this.radio.trackInfoAlbum =  "";
			this.radio.trackInfoYear =   "";
		}
		// Track metadata carries no stream status text, so this field is blanked rather than left
		// holding an earlier value.
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = this.item.getDescription();

		// The dialog opens scrolled to the top, because the scroll runnable applies this offset.
		this.radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
		// Clearing the loader marks the request as done, so the cancel listener has nothing left
		// to abort.
		this.radio.trackInfoLoader = null;

		// .. and show the dialog
		this.radio.showDialog(2);
	}
}
