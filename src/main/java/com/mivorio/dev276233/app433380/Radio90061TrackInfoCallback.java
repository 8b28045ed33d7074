/*
 * Receives loaded track metadata for an item, removes dialog 3 and fills the Radio90061 track-info
 * fields before opening dialog 2. Artist, album and year come from the TrackInfo, or are blank
 * when it is null. The title and description come from the item, and the scroll offset restarts at
 * zero.
 */
package com.mivorio.dev276233.app433380;

final class Radio90061TrackInfoCallback implements MetadataListener2 {
	private final Radio90061 radio;
	private final AudioItem item;
	
	Radio90061TrackInfoCallback(Radio90061 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo trackInfo) {
		radio.removeDialog(3);
		radio.pendingTrackInfoItem = null;
		
		radio.trackInfoTitle = item.getTitle();
		if (trackInfo != null) {
			radio.trackInfoArtist = trackInfo.getArtist();
			radio.trackInfoAlbum = trackInfo.getAlbum();
			radio.trackInfoYear = trackInfo.getYear();
		} else {
			radio.trackInfoArtist = ""; //$NON-NLS-1$
			radio.trackInfoAlbum = ""; //$NON-NLS-1$
			radio.trackInfoYear = ""; //$NON-NLS-1$
		}
		radio.trackInfoShoutcast = ""; //$NON-NLS-1$
		radio.trackInfoDescription = item.getDescription();
		
		radio.trackInfoScrollY = 0;

		radio.showingTrackInfo = true;
		radio.trackInfoTask = null;
		radio.showDialog(2);
	}
}
