/*
 * Takes loaded stream metadata for one item, fills the page's track-info fields and opens dialog
 * 2. It first removes dialog 3 and clears the pending item. Next it builds the title and stream
 * text and empties artist, album and year. Finally it resets scrollY, marks info as showing and
 * clears the task.
 */
package com.mivorio.dev276233.app433380;

final class RadioTrackMetadataCallback implements MetadataListener {
	RadioTrackMetadataCallback(final Radio90064 owner, final AudioItem audioItem) {
		radio = owner;
		item = audioItem;
	}
	
	@Override
    public final void onStreamMetadataLoaded(final StreamMetadata metadata) {
    	radio.removeDialog(3);
    	radio.pendingInfoItem = null;
    	// Null and the shared empty instance both mean no metadata, so the title is the item's own
    	// and the stream text is empty.
    	if (metadata == null || metadata == StreamMetadata.empty()) {
    		radio.trackInfoTitle = item.getTitle();
    		radio.trackInfoShoutcast = "";
    	} else {
            final String newLine = System.getProperty("line.separator");
            // With a song title, the item title is followed by a blank line and then the song, as
            // in "Station", two separators, "Song".
            if (metadata.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + newLine + newLine + metadata.getSongTitle();
            } else {
        		radio.trackInfoTitle = item.getTitle();
        	}
            
            // Five lines joined by the system separator: online or offline by a nonzero status,
            // current and unique listeners, peak, maximum, and bitrate.
            radio.trackInfoShoutcast = (metadata.getStreamStatus() != 0 ? radio.getString(R.string.metadata_status_online)
		            : radio.getString(R.string.metadata_status_offline)) + newLine
            		+ radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + newLine
            		+ radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + newLine
            		+ radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + newLine
            		+ radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
    	}
    	
    	radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
		
		radio.scrollY = 0;
		radio.showingTrackInfo = true;
		radio.infoTask = null;
        radio.showDialog(2);
    }
	
	final AudioItem item;
	final Radio90064 radio;
}
