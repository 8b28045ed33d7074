package com.mivorio.dev276233.app433380;

/**
 * Fills the info fields from loaded tag data and opens dialog 2.
 */
final class TrackInfoArrivedListener implements MetadataListener2 {
  final Radio85024 radio;
  final AudioItem item;

  TrackInfoArrivedListener(Radio85024 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onMetadataLoaded(TrackInfo metadata) {
    // Dialog 3 is removed and the loading state reset before any field is written.
    this.radio.removeDialog(3);
    Radio85024.resetTrackInfoState(this.radio);

    this.radio.infoTitle = this.item.getTitle();
    // A null result still opens the dialog, with artist, album and year empty.
    if (metadata != null) {
      this.radio.infoArtist = metadata.getArtist();
      this.radio.infoAlbum = metadata.getAlbum();
      this.radio.infoYear = metadata.getYear();
    } else {
      this.radio.infoArtist = "";
      this.radio.infoAlbum = "";
      this.radio.infoYear = "";
    }
    this.radio.infoShoutcast = "";
    this.radio.infoUrl = this.item.getUri();
    Radio85024.fillTrackInfoFields(this.radio);

    // showingTrackInfo stays true until a cancel or click listener clears it.
    this.radio.showingTrackInfo = true;
    Radio85024.updateInfoVisibility(this.radio);
    this.radio.showDialog(2);
  }
}
