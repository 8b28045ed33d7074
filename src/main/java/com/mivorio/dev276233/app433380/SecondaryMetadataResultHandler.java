/*
 * Handles loaded track metadata for one AudioItem on the Radio90065 screen by removing dialog 3,
 * filling the trackInfo fields, resetting scrollY, clearing infoTask and pendingInfoItem, and
 * opening dialog 2.
 */
package com.mivorio.dev276233.app433380;

final class SecondaryMetadataResultHandler implements MetadataListener2 {
	SecondaryMetadataResultHandler(Radio90065 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo info) {
		this.radio.removeDialog(3);
		this.radio.pendingInfoItem = null;
		this.radio.trackInfoTitle = item.getTitle();
		// A null result blanks artist, album and year, so values from an earlier item never carry
		// over.
		if (info != null) {
			this.radio.trackInfoArtist = info.getArtist();
			this.radio.trackInfoAlbum = info.getAlbum();
			this.radio.trackInfoYear = info.getYear();
		} else {
			this.radio.trackInfoArtist = "";
			this.radio.trackInfoAlbum = "";
			this.radio.trackInfoYear = "";
		}
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		this.radio.scrollY = 0;
		this.radio.showingTrackInfo = true;
		this.radio.infoTask = null;
		this.radio.showDialog(2);
	}

	final Radio90065 radio;
	final AudioItem item;
}
