/*
 * Shows dialog 2 on the Radio85023 screen with only the item's title and description. It first
 * removes dialog 3 and clears the loader and pending item, then blanks artist, album, year and
 * shoutcast text and resets the scroll offset to 0.
 */
package com.mivorio.dev276233.app433380;

final class UnknownTrackInfoRunnable implements Runnable {
  final Radio85023 radio;
  final AudioItem item;

  UnknownTrackInfoRunnable(Radio85023 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void run() {
    this.radio.removeDialog(3);
    this.radio.pendingTrackInfoItem = null;
    this.radio.trackInfoLoader = null;

    this.radio.trackInfoTitle = this.item.getTitle();
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoDescription = this.item.getDescription();

    this.radio.trackInfoScrollY = 0;
    this.radio.showingTrackInfo = true;
    this.radio.showDialog(2);
  }
}
