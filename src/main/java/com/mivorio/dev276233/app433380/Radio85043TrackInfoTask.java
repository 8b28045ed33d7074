/*
 * Shows the track info dialog for a Radio85043 item without fetched metadata. It dismisses dialog
 * 3, clears the pending request, keeps only the item's title and description, blanks the other
 * fields and resets the scroll.
 */
package com.mivorio.dev276233.app433380;

final class Radio85043TrackInfoTask implements Runnable {

  final Radio85043 radio;

  final AudioItem item;

  Radio85043TrackInfoTask(Radio85043 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  public final void run() {
    radio.removeDialog(3);
    radio.pendingTrackInfoItem = null;
    radio.trackInfoTask = null;
    radio.trackInfoTitle = item.getTitle();
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoShoutcast = "";

    radio.trackInfoDescription = item.getDescription();

    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.showDialog(2);
  }
}
