/*
 * Applies loaded tag data for one item to the Radio85023 screen's trackInfo fields, then swaps
 * dialog 3 for dialog 2. Null data blanks artist, album and year. The shoutcast text is always
 * emptied, and trackInfoScrollY is reset to 0 so a later scroll restore starts at the top.
 */
package com.mivorio.dev276233.app433380;

final class TrackInfoReadyListener implements MetadataListener2 {
  final Radio85023 radio;
  final AudioItem item;

  TrackInfoReadyListener(Radio85023 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onMetadataLoaded(TrackInfo metadata) {
    this.radio.removeDialog(3);
    this.radio.pendingTrackInfoItem = null;

    this.radio.trackInfoTitle = this.item.getTitle();
    if (metadata != null) {
      this.radio.trackInfoArtist = metadata.getArtist();
      this.radio.trackInfoAlbum = metadata.getAlbum();
      this.radio.trackInfoYear = metadata.getYear();
    } else {
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
    }
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoDescription = this.item.getDescription();
    this.radio.trackInfoScrollY = 0;

    this.radio.showingTrackInfo = true;
    this.radio.trackInfoLoader = null;
    this.radio.showDialog(2);
  }
}
