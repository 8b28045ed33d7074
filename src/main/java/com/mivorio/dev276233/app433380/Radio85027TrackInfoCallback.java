package com.mivorio.dev276233.app433380;

/**
 * Fills the track info fields from loaded metadata and shows dialog 2 in place of progress dialog
 * 3.
 */
final class Radio85027TrackInfoCallback implements MetadataListener2 {
	Radio85027TrackInfoCallback(Radio85027 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	private final Radio85027 radio;
	private final AudioItem  item;

	@Override
	public final void onMetadataLoaded(TrackInfo trackInfo) {
		this.radio.removeDialog(3);
		Radio85027.clearTrackInfoFields(this.radio);

		this.radio.trackInfoTitle = this.item.c();
		// A null result still shows the dialog, with only title and URL filled.
		if (trackInfo != null) {
			this.radio.trackInfoArtist = trackInfo.c();
			this.radio.trackInfoAlbum =  trackInfo.d();
			this.radio.trackInfoYear =   trackInfo.e();
		}
		else {
			this.radio.trackInfoArtist = "";
			this.radio.trackInfoAlbum =  "";
			this.radio.trackInfoYear =   "";
		}
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoUrl =    this.item.d();

		Radio85027.updateTrackInfoView(this.radio);
		this.radio.showingTrackInfo = true;
		Radio85027.resetTrackInfoTask(this.radio);

		// .. and show the dialog
		this.radio.showDialog(2);
	}
}
