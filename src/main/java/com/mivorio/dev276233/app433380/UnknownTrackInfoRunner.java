package com.mivorio.dev276233.app433380;

/**
 * Opens the info dialog with only the title and URL when no tag data is available. All other
 * fields are blanked.
 */
final class UnknownTrackInfoRunner implements Runnable {
  final Radio85024 radio;
  final AudioItem item;

  UnknownTrackInfoRunner(Radio85024 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void run() {
    this.radio.removeDialog(3);
    Radio85024.resetTrackInfoState(this.radio);
    // Here visibility is updated before the fields are filled.
    Radio85024.updateInfoVisibility(this.radio);

    this.radio.infoTitle = this.item.getTitle();
    this.radio.infoArtist = "";
    this.radio.infoAlbum = "";
    this.radio.infoYear = "";
    this.radio.infoShoutcast = "";
    this.radio.infoUrl = this.item.getUri();

    Radio85024.fillTrackInfoFields(this.radio);
    this.radio.showingTrackInfo = true;
    this.radio.showDialog(2);
  }
}
