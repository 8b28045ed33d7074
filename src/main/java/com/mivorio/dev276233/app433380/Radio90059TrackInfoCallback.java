/*
 * Receives loaded tag data for a Radio90059 item. It removes dialog 3, clears the pending state,
 * fills the track info fields and shows dialog 2.
 */
package com.mivorio.dev276233.app433380;

final class Radio90059TrackInfoCallback implements MetadataListener2 {

  final Radio90059 radio;

  final AudioItem item;

  Radio90059TrackInfoCallback(Radio90059 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  public final void onMetadataLoaded(TrackInfo tag) {
    radio.removeDialog(3);
    radio.pendingItem = null;
    radio.trackInfoTitle = item.getTitle();
    // Without a tag, artist, album and year are left blank; the Shoutcast field is blank in every
    // case here.
    if (tag != null) {
      radio.trackInfoArtist = tag.getArtist();
      radio.trackInfoAlbum = tag.getAlbum();
      radio.trackInfoYear = tag.getYear();
    } else {
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
    }
    radio.trackInfoShoutcast = "";

    radio.trackInfoDescription = item.getDescription();

    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.pendingLoadTask = null;
    radio.showDialog(2);
  }
}
