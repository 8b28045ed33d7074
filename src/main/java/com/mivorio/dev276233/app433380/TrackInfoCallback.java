/*
 * Receives tag metadata for one item, fills the title, artist, album, year and description fields,
 * and leaves the stream text blank. It then removes dialog 3, clears the pending item and task,
 * and shows dialog 2.
 */
package com.mivorio.dev276233.app433380;

final class TrackInfoCallback implements MetadataListener2 {
	final Radio85022 radio;
	final AudioItem item;

	TrackInfoCallback(Radio85022 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

  @Override
  public final void onMetadataLoaded(TrackInfo metadata) {
		this.radio.removeDialog(3);
		radio.pendingTrackInfoItem = null;
		this.radio.trackInfoTitle= item.getTitle();
		// Null metadata blanks artist, album and year, so values from an earlier item do not
		// remain.
		if (metadata != null) {
			this.radio.trackInfoArtist = metadata.getArtist();
			this.radio.trackInfoAlbum = metadata.getAlbum();
			this.radio.trackInfoYear = metadata.getYear();
		} else {
			this.radio.trackInfoArtist = ""; this.radio.trackInfoAlbum = ""; this.radio.trackInfoYear = "";
		}
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = item.getDescription();

		radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
	  radio.pendingTask = null;
	  this.radio.showDialog(2);
	}
}
