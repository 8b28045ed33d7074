/*
 * Receives stream metadata for one playlist item and copies it into the activity's track-info
 * fields. It then removes dialog 3, clears the pending item and task, and shows dialog 2 once
 * every field is set.
 */
package com.mivorio.dev276233.app433380;

final class MetadataCallback implements MetadataListener {
	final Radio85022 radio;
	final AudioItem item;

	MetadataCallback(Radio85022 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onStreamMetadataLoaded(StreamMetadata metadata) {
		this.radio.removeDialog(3);
		radio.pendingTrackInfoItem = null;
		// A null result or the StreamMetadata.empty() instance, compared by identity, leaves only
		// the item title and a blank stream text.
		if (metadata == null || metadata == StreamMetadata.empty()) {
			this.radio.trackInfoTitle = item.getTitle();
	    this.radio.trackInfoShoutcast = "";
		} else {
	    String eol = System.getProperty("line.separator");
	    // A non-empty song title follows a blank line, e.g. item "Jazz" and song "Blue" give Jazz,
	    // two separators, then Blue.
	    if (metadata.getSongTitle().length() > 0)
	    	this.radio.trackInfoTitle = item.getTitle() + eol + eol + metadata.getSongTitle();
	    else
	    	this.radio.trackInfoTitle = item.getTitle();
	    // Stream text is five lines: online when the status is non-zero, otherwise offline, then
	    // listener counts, peak, maximum and bitrate.
	    this.radio.trackInfoShoutcast = (metadata.getStreamStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)) + eol + radio.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())) + eol + radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())) + eol + radio.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())) + eol + radio.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()));
		}
		
		// Stream metadata carries no artist, album or year, so these are blanked and values from
		// an earlier item do not remain.
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoDescription = item.getDescription();

		radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
	  radio.pendingTask = null;
	  this.radio.showDialog(2);
	}
}
