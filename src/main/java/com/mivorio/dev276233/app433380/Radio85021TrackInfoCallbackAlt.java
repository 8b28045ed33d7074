/*
 * Turns loaded track tags into the track info fields of a Radio85021 screen and opens dialog 2.
 * Dialog 3 is removed first; a null result blanks artist, album and year, and the stream status
 * text is always empty.
 */
package com.mivorio.dev276233.app433380;

/**
 * {@link MetadataListener2} that fills in the track info and shows the track info dialog.
 */
final class Radio85021TrackInfoCallbackAlt implements MetadataListener2 {
    
    final Radio85021 radio;
    
    final AudioItem item;
    
    Radio85021TrackInfoCallbackAlt(Radio85021 parent, AudioItem item) {
    	this.radio = parent;
    	this.item = item;
    }

	@Override
	public void onMetadataLoaded(TrackInfo metadata) {
		radio.removeDialog(3);
		radio.trackInfoItem = null;
		
		radio.trackInfoTitle = item.getTitle();
		if (metadata != null) {
	        radio.trackInfoArtist = metadata.getArtist();
	        radio.trackInfoAlbum = metadata.getAlbum();
	        radio.trackInfoYear = metadata.getYear();
		} else {
	        radio.trackInfoArtist = "";
	        radio.trackInfoAlbum = "";
	        radio.trackInfoYear = "";
		}

        radio.trackInfoShoutcast = "";

        radio.trackInfoDescription = item.getDescription();
        // Scroll goes back to the top so the reopened dialog starts at the new fields.
        radio.trackInfoScrollY = 0;
		
		radio.showingTrackInfo = true;
		radio.loadTask = null;
		radio.showDialog(2);
	}
}
