/*
 * Fills the Radio90059 track info fields from loaded stream metadata and then shows dialog 2.
 * Dialog 3 and the pending item are cleared first. Usable metadata adds the current song and a
 * block of listener statistics, while missing metadata leaves only the item's title and
 * description.
 */
package com.mivorio.dev276233.app433380;

final class Radio90059MetadataCallback implements MetadataListener {

  final Radio90059 radio;

  final AudioItem item;

  Radio90059MetadataCallback(Radio90059 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  public final void onStreamMetadataLoaded(StreamMetadata metadata) {
    radio.removeDialog(3);
    radio.pendingItem = null;
    // The empty marker is compared by reference, so only that exact instance counts as no
    // metadata.
    if (metadata != null && metadata != StreamMetadata.empty()) {
      String separator = System.getProperty("line.separator");
      // A song title is set off from the station name by a blank line made of two separators.
      if (metadata.getSongTitle().length() > 0) {
        radio.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
      } else {
        radio.trackInfoTitle = item.getTitle();
      }
      String status;
      // Any nonzero stream status counts as online.
      if (metadata.getStreamStatus() != 0) {
        status = radio.getString(R.string.metadata_status_online);
      } else {
        status = radio.getString(R.string.metadata_status_offline);
      }
      // This builds five lines: status, current and unique listeners, peak, maximum, and bitrate.
      radio.trackInfoShoutcast = status + separator +
          radio.getString(R.string.metadata_current_listeners,
              new Object[]{
                  Integer.valueOf(metadata.getCurrentListeners()),
                  Integer.valueOf(metadata.getUniqueListeners())
              }) + separator +
          radio.getString(R.string.metadata_peak_listeners,
              new Object[]{
                  Integer.valueOf(metadata.getPeakListeners())
              }) + separator +
          radio.getString(R.string.metadata_max_listeners,
              new Object[]{
                  Integer.valueOf(metadata.getMaxListeners())
              }) + separator +
          radio.getString(R.string.metadata_bitrate,
              new Object[]{
                  Integer.valueOf(metadata.getBitrate())
              });
    } else {
      radio.trackInfoTitle = item.getTitle();
      radio.trackInfoShoutcast = "";
    }
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";

    radio.trackInfoDescription = item.getDescription();

    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.pendingLoadTask = null;
    radio.showDialog(2);
  }
}
