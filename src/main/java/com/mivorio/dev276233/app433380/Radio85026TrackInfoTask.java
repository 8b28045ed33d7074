package com.mivorio.dev276233.app433380;

/**
 * Shows the track info dialog with only title and description, without waiting for metadata. The loader is
 * reset before the fields are filled.
 */
final class Radio85026TrackInfoTask implements Runnable {
	Radio85026TrackInfoTask(Radio85026 radio, AudioItem item) {
		this.radio = radio;
		this.item =  item;
	}

	private final Radio85026 radio;
	private final AudioItem  item;

	@Override
	public final void run() {
		// Close the progress dialog
		this.radio.removeDialog(3);
		this.radio.pendingTrackItem = null;
		this.radio.trackInfoLoader = null;

		this.radio.trackInfoTitle = this.item.getTitle();
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum =  "";
		this.radio.trackInfoYear =   "";
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = this.item.getDescription();

		this.radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(2);
	}
}
