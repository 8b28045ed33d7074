/*
 * Receives stream metadata for an item, removes dialog 3 and fills the Radio90062 track-info
 * fields before opening dialog 2. With usable metadata, the current song is appended to the title
 * and a five-line stream summary is built. Otherwise only the item's title is used and the summary
 * is blank.
 */
package com.mivorio.dev276233.app433380;

final class Radio90062MetadataCallback implements MetadataListener {
	private final Radio90062 radio;
	private final AudioItem item;
	
	Radio90062MetadataCallback(Radio90062 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onStreamMetadataLoaded(StreamMetadata metaData) {
		radio.removeDialog(3);
		radio.pendingInfoItem = null;
		
		// The empty() test compares references, so only that exact instance counts as no metadata.
		if (null != metaData && metaData != StreamMetadata.empty()) {
			final String newLine = System.getProperty("line.separator"); //$NON-NLS-1$
			// For item title Jazz FM and song Blue, the title becomes Jazz FM, a blank line, then
			// Blue, joined with the platform line separator.
			if (metaData.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + newLine + newLine + metaData.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			// Any non-zero stream status reads as online; the remaining lines give current and
			// unique listeners, peak, maximum and bitrate, with no separator after the last line.
			radio.trackInfoShoutcast = radio.getString(metaData.getStreamStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newLine
					+ radio.getString(R.string.metadata_current_listeners, Integer.valueOf(metaData.getCurrentListeners()), Integer.valueOf(metaData.getUniqueListeners())) + newLine
					+ radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(metaData.getPeakListeners())) + newLine
					+ radio.getString(R.string.metadata_max_listeners, Integer.valueOf(metaData.getMaxListeners())) + newLine
					+ radio.getString(R.string.metadata_bitrate, Integer.valueOf(metaData.getBitrate()));
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = ""; //$NON-NLS-1$
		}
		radio.trackInfoArtist = ""; //$NON-NLS-1$
		radio.trackInfoAlbum = ""; //$NON-NLS-1$
		radio.trackInfoYear = ""; //$NON-NLS-1$
		radio.trackInfoDescription = item.getDescription();
		
		radio.trackInfoScrollY = 0;

		radio.showingTrackInfo = true;
		radio.infoTask = null;
		radio.showDialog(2);
	}
}
