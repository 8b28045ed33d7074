/*
 * Handles loaded stream metadata for one track: it closes the progress dialog, fills the radio's
 * track-info fields from the metadata or from the track alone, then shows the track-info dialog.
 * The Shoutcast text is built one line at a time. Artist, album and year are always blanked.
 */
package com.mivorio.dev276233.app433380;

final class StreamMetadataListener implements MetadataListener {
	final Radio85028            radio;
	final AudioItem track;

	StreamMetadataListener(Radio85028 parent, AudioItem itemForMetadata) {
		radio = parent;
		track = itemForMetadata;
	}

	@Override
	public final void onStreamMetadataLoaded(StreamMetadata metadata) {
		// Dismiss the progress dialog
		radio.removeDialog(3);

		radio.pendingTrackInfo = null;

		// And build the dialog with Shoutcast data
		if (metadata != null && metadata != StreamMetadata.empty()) {
			// Lines are joined with the platform separator. With a song title of "Live", the title
			// becomes the track title, two separators, then "Live".
			String lineSeparator = System.getProperty("line.separator");
			String songTitle = metadata.getSongTitle();

			// Title
			if (songTitle.length() > 0)
				radio.trackInfoTitle = track.getTitle() + lineSeparator + lineSeparator + songTitle;
			else
				radio.trackInfoTitle = track.getTitle();
			
			// Status
			if (metadata.getStreamStatus() != 0)
				radio.trackInfoShoutcast = radio.getString(R.string.metadata_status_online) + lineSeparator;
			else
				radio.trackInfoShoutcast = radio.getString(R.string.metadata_status_offline) + lineSeparator;
			// Adds the listener counts and the bitrate through formatted string resources. Each
			// line is followed by a separator except the final bitrate line.
			radio.trackInfoShoutcast += radio.getString(R.string.metadata_current_listeners, new Object[]{new Integer(metadata.getCurrentListeners()), new Integer(metadata.getUniqueListeners())}) + lineSeparator;
			radio.trackInfoShoutcast += radio.getString(R.string.metadata_peak_listeners, new Object[]{new Integer(metadata.getPeakListeners())}) + lineSeparator;
			radio.trackInfoShoutcast += radio.getString(R.string.metadata_max_listeners, new Object[]{new Integer(metadata.getMaxListeners())}) + lineSeparator;
			radio.trackInfoShoutcast += radio.getString(R.string.metadata_bitrate, new Object[]{new Integer(metadata.getBitrate())});
		} else {
			// Null or empty metadata gives only the track title and no Shoutcast text.
			radio.trackInfoTitle = track.getTitle();
			radio.trackInfoShoutcast = "";
		}

		// All the normal stuff
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";

		// Fill in the description and show the track info dialog
		radio.trackInfoDescription = track.getDescription();
				radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoTask = null;
		radio.showDialog(2);
	}
}
