package com.mivorio.dev276233.app433380;

/**
 * Builds the stream info dialog from stream metadata. Artist, album and year are always blank
 * here.
 */
final class Radio85027StreamInfoCallback implements MetadataListener {
	Radio85027StreamInfoCallback(Radio85027 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	private final Radio85027 radio;
	private final AudioItem  item;

	@Override
	public final void onStreamInfo(StreamMetadata metadata) {
		this.radio.removeDialog(3);
		Radio85027.clearTrackInfoFields(this.radio);

		// StreamMetadata.a() is compared by identity. That instance, like null, leaves only the
		// item title.
		if ((metadata != null) && (metadata != StreamMetadata.a())) {
			// Lines use the platform separator. A non-empty stream title follows the item title
			// after a blank line.
			String nl = System.getProperty("line.separator");

			String title = metadata.h();
			if (title.length() > 0)
				this.radio.trackInfoTitle = this.item.c() + nl + nl + title;
			else
				this.radio.trackInfoTitle = this.item.c();

			String onlineStatus = metadata.c() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline);
			this.radio.trackInfoShoutcast =
					onlineStatus + nl +
					this.radio.getString(R.string.metadata_current_listeners, metadata.b(), metadata.f()) + nl +
					this.radio.getString(R.string.metadata_peak_listeners, metadata.d()) + nl +
					this.radio.getString(R.string.metadata_max_listeners, metadata.e()) + nl +
					this.radio.getString(R.string.metadata_bitrate, metadata.g());
		}
		else {
			this.radio.trackInfoTitle = this.item.c();
			this.radio.trackInfoShoutcast = "";
		}
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum =  "";
		this.radio.trackInfoYear =   "";
		this.radio.trackInfoUrl =    this.item.d();

		Radio85027.updateTrackInfoView(this.radio);
		this.radio.showingTrackInfo = true;
		Radio85027.resetTrackInfoTask(this.radio);

		// .. and show the dialog
		this.radio.showDialog(2);
	}
}
