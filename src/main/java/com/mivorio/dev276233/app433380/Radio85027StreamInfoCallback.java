/*
 * Takes stream metadata and builds the track info text. Valid metadata adds the current song title
 * and a summary of listeners and bitrate to the item title. It then removes dialog 3 and shows
 * dialog 2.
 */
package com.mivorio.dev276233.app433380;

final class Radio85027StreamInfoCallback implements MetadataListener {
	Radio85027StreamInfoCallback(Radio85027 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	private final Radio85027 radio;
	private final AudioItem  item;

	@Override
	public final void onStreamMetadataLoaded(StreamMetadata metadata) {
		this.radio.removeDialog(3);
		this.radio.pendingTrackItem = null;

		// StreamMetadata.empty() is compared by identity. That instance, like null, leaves only the
		// item title.
		if ((metadata != null) && (metadata != StreamMetadata.empty())) {
			// Two of these separators leave a blank line between the item title and the song
			// title.
			String nl = System.getProperty("line.separator");

			// getSongTitle() must not be null here, since length() is called on it; an empty title
			// leaves only the item title.
			String title = metadata.getSongTitle();
			if (title.length() > 0)
				this.radio.trackInfoTitle = this.item.getTitle() + nl + nl + title;
			else
				this.radio.trackInfoTitle = this.item.getTitle();

			// Any nonzero stream status counts as online, and only 0 means offline.
			String onlineStatus = metadata.getStreamStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline);
			// Five lines joined by the separator: status, current with unique listeners, peak, max
			// and bitrate, with the numbers passed as format arguments.
			this.radio.trackInfoShoutcast =
					onlineStatus + nl +
					this.radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + nl +
					this.radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + nl +
					this.radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + nl +
					this.radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
		}
		else {
			this.radio.trackInfoTitle = this.item.getTitle();
			this.radio.trackInfoShoutcast = "";
		}
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum =  "";
		this.radio.trackInfoYear =   "";
		this.radio.trackInfoDescription = this.item.getDescription();

		this.radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
		// Clearing the task marks the request as done, so the cancel listener finds nothing to
		// abort.
		this.radio.trackInfoTask = null;

		// .. and show the dialog
		this.radio.showDialog(2);
	}
}
