/*
 * Fills the page's track-info fields from the loaded tag data for one item and opens dialog 2.
 * Before that it removes dialog 3, clears the pending item, resets the scroll and clears the task.
 */
package com.mivorio.dev276233.app433380;

final class TrackInfoCallback5 implements MetadataListener2 {
	TrackInfoCallback5(final Radio90063 owner, final AudioItem audioItem) {
		radio = owner;
		item = audioItem;
	}
	
	@Override
	public final void onMetadataLoaded(final TrackInfo trackInfo) {
    	radio.removeDialog(3);
    	radio.pendingInfoItem = null;
		radio.trackInfoTitle = item.getTitle();
		// A null result leaves artist, album and year empty. The title and description always come
		// from the item, and the stream text is always cleared.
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
		radio.trackInfoDescription = item.getDescription();
		
		radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.infoTask = null;
        radio.showDialog(2);
	}
	
	final AudioItem item;
	final Radio90063 radio;
}
