/*
 * Takes tag data loaded for one item of Radio85043, copies it with the item's title and
 * description into the page's track info fields, and opens dialog 2. Every field is set before
 * showDialog(2), so that the dialog shows this item's data and nothing left over from an earlier
 * one.
 */
package com.mivorio.dev276233.app433380;

/**
 * Fills the track info fields from loaded tag data and opens the info dialog.
 */
final class TrackInfoResultHandler implements MetadataListener2 {

  final Radio85043 radio;

  final AudioItem item;

  TrackInfoResultHandler(Radio85043 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  public final void onMetadataLoaded(TrackInfo tag) {
    // Dialog 3 is removed before dialog 2 is shown.
    radio.removeDialog(3);
    radio.pendingTrackInfoItem = null;
    radio.trackInfoTitle = item.getTitle();
    // A null tag leaves artist, album and year as empty strings, never null.
    if (tag != null) {
      radio.trackInfoArtist = tag.getArtist();
      radio.trackInfoAlbum = tag.getAlbum();
      radio.trackInfoYear = tag.getYear();
    } else {
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
    }
    // Tag data carries no stream status, so this field is always empty here.
    radio.trackInfoShoutcast = "";

    radio.trackInfoDescription = item.getDescription();

    // Starts the dialog scrolled to the top.
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    // Ending the task here lets a new lookup start.
    radio.trackInfoTask = null;
    radio.showDialog(2);
  }
}
