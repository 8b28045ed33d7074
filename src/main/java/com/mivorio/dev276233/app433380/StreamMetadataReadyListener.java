package com.mivorio.dev276233.app433380;

/**
 * Builds the info dialog text from stream server metadata: the title, a status line and listener
 * statistics.
 */
final class StreamMetadataReadyListener implements MetadataListener {
  final Radio85024 radio;
  final AudioItem item;

  StreamMetadataReadyListener(Radio85024 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onMetadata(StreamMetadata metadata) {
    this.radio.removeDialog(3);
    Radio85024.resetTrackInfoState(this.radio);

    // Null and the instance returned by StreamMetadata.empty() both mean there is no server data,
    // so only the item title is shown.
    if ((metadata == null) || (metadata == StreamMetadata.empty())) {
      this.radio.infoTitle = this.item.getTitle();
      this.radio.infoShoutcast = "";
    } else {
      String lineSep = System.getProperty("line.separator");
      // A non-empty stream title goes under the item title after a blank line, e.g. "Station",
      // blank line, "Song".
      if (metadata.getSongTitle().length() > 0) {
        this.radio.infoTitle = this.item.getSongTitle() + lineSep + lineSep + metadata.getSongTitle();
      } else {
        this.radio.infoTitle = this.item.getTitle();
      }

      // Any nonzero status counts as online.
      String statusText = metadata.getStreamStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline);
      // There is one line each for status, current/unique listeners, peak, max and bitrate, joined
      // by the platform line separator.
      this.radio.infoShoutcast = statusText + lineSep + this.radio.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()) }) + lineSep + this.radio.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(metadata.getPeakListeners()) }) + lineSep + this.radio.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(metadata.getMaxListeners()) }) + lineSep + this.radio.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(metadata.getBitrate()) });
    }

    this.radio.infoArtist = "";
    this.radio.infoAlbum = "";
    this.radio.infoYear = "";
    this.radio.infoUrl = this.item.getUri();
    Radio85024.fillTrackInfoFields(this.radio);

    this.radio.showingTrackInfo = true;
    Radio85024.updateInfoVisibility(this.radio);
    this.radio.showDialog(2);
  }
}
