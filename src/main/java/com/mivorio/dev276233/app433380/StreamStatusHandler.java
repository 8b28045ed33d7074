/*
 * Receives stream metadata for one AudioItem and shows it on the Radio90065 screen. It removes
 * dialog 3, builds the title and a multi-line status text from the metadata, blanks the file-only
 * fields, resets scrollY, clears infoTask and pendingInfoItem, and opens dialog 2.
 */
package com.mivorio.dev276233.app433380;

final class StreamStatusHandler implements MetadataListener {
	StreamStatusHandler(Radio90065 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onStreamMetadataLoaded(StreamMetadata metadata) {
		this.radio.removeDialog(3);
		this.radio.pendingInfoItem = null;
		// A result that is the same object as StreamMetadata.empty() is treated like null.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// For example, an item titled Jazz with song title Blue gives Jazz, a blank line, then
			// Blue. An empty song title leaves the item title alone.
			if (metadata.getSongTitle().length() > 0)
				this.radio.trackInfoTitle = this.item.getTitle() + lineSeparator
						+ lineSeparator + metadata.getSongTitle();
			else
				this.radio.trackInfoTitle = this.item.getTitle();
			String status;
			// Any nonzero stream status reads as online, and 0 reads as offline.
			if (metadata.getStreamStatus() != 0)
				status = this.radio
						.getString(R.string.metadata_status_online);
			else
				status = this.radio
						.getString(R.string.metadata_status_offline);
			// The status text has five lines: online state, current and unique listeners, peak
			// listeners, max listeners and bitrate, each filled from a format string.
			this.radio.trackInfoShoutcast = status
					+ lineSeparator
					+ this.radio
							.getString(R.string.metadata_current_listeners,
									new Object[] {
											Integer.valueOf(metadata
													.getCurrentListeners()),
											Integer.valueOf(metadata
													.getUniqueListeners()) })
					+ lineSeparator
					+ this.radio
							.getString(R.string.metadata_peak_listeners,
									new Object[] { Integer
											.valueOf(metadata.getPeakListeners()) })
					+ lineSeparator
					+ this.radio
							.getString(R.string.metadata_max_listeners,
									new Object[] { Integer
											.valueOf(metadata.getMaxListeners()) })
					+ lineSeparator
					+ this.radio
							.getString(R.string.metadata_bitrate,
									new Object[] { Integer
											.valueOf(metadata.getBitrate()) });
		} else {
			this.radio.trackInfoTitle = this.item.getTitle();
			this.radio.trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked here, so old values from a file lookup never
		// show with stream data.
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		this.radio.scrollY = 0;
		this.radio.showingTrackInfo = true;
		this.radio.infoTask = null;
		this.radio.showDialog(2);
	}

	final Radio90065 radio;
	final AudioItem item;
}
