/*
 * Answers a stream metadata lookup for Radio85030. It clears pendingTrackInfoItem on every call
 * and builds the title and a five-line status block when real metadata arrived. It always blanks
 * artist, album and year and copies the item's description. It then nulls trackInfoLoadTask, so
 * the finished lookup is no longer held, and calls showDialog(2).
 */
package com.mivorio.dev276233.app433380;

/**
 * Fills Radio85030's track info fields from stream metadata for one item, then swaps the progress
 * dialog (3) for the track info dialog (2).
 */
final class TrackInfoDownloadCallback implements MetadataListener {
	/**
	 * Page that is written to; it is also the source of the string resources.
	 */
	final Radio85030 radio;
	final AudioItem item;

	TrackInfoDownloadCallback(Radio85030 parent, AudioItem track) {
		radio = parent;
		item = track;
	}

	@Override
	public final void onStreamMetadataLoaded(StreamMetadata metadata) {
		radio.removeDialog(3);
		radio.pendingTrackInfoItem = null;
		// A null result and the shared empty instance both fall back to the plain item title with
		// no stats text.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// Example: item "Jazz FM" and song "Blue" give "Jazz FM", a blank line, then "Blue".
			if (metadata.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			// Any nonzero status counts as online.
			String status = radio.getString(metadata.getStreamStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
			// Each line but the last ends with the separator. Example: 3 current and 2 unique
			// listeners are passed as the two format arguments of the current-listeners string,
			// and the bitrate line closes the block.
			radio.trackInfoShoutcast = status + lineSeparator
					+ radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + lineSeparator
					+ radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + lineSeparator
					+ radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + lineSeparator
					+ radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		// Stream metadata gives no artist, album or year.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		// All fields are set before showingTrackInfo and showDialog, so the dialog reads them.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoLoadTask = null;
		radio.showDialog(2);
	}
}
