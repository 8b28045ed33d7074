/*
 * Metadata callback for one Radio85032 item. It removes dialog 3, writes the title, an optional
 * song line and a five-line stats block into the page's trackInfo fields, and copies the item's
 * description. It then resets the scroll offset, clears the pending item and task, and opens
 * dialog 2. trackInfoItem is cleared first, and trackInfoTask only just before the dialog is
 * shown.
 */
package com.mivorio.dev276233.app433380;

/**
 * Fills the track-info fields from stream metadata for item, then swaps dialog 3 for dialog 2.
 */
final class StreamInfoHandler
    implements MetadataListener
{

    StreamInfoHandler(Radio85032 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onStreamMetadataLoaded(StreamMetadata metadata)
    {
        radio.removeDialog(3);
        // Cleared before any field is written; the task reference stays until just before
        // showDialog.
        radio.trackInfoItem = null;
        // A null result and the shared empty instance both fall back to the plain item title with
        // no stats text.
        if(metadata != null && metadata != StreamMetadata.empty())
        {
            String lineSeparator = System.getProperty("line.separator");
            if(metadata.getSongTitle().length() > 0)
            {
                // Example: item "Jazz FM" and song "Blue" give "Jazz FM", a blank line, then
                // "Blue".
                radio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(lineSeparator).append(lineSeparator).append(metadata.getSongTitle()).toString();
            } else
            {
                radio.trackInfoTitle = item.getTitle();
            }
            // The stats block has five lines joined by the line separator: status, current with
            // unique listeners, peak, max and bitrate. No separator follows the bitrate line.
            StringBuilder builder = new StringBuilder();
            String status;
            // Any nonzero status counts as online.
            if(metadata.getStreamStatus() != 0)
            {
                status = radio.getString(R.string.metadata_status_online);
            } else
            {
                status = radio.getString(R.string.metadata_status_offline);
            }
            radio.trackInfoShoutcast = builder.append(status).append(lineSeparator).append(radio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())
            })).append(lineSeparator).append(radio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(metadata.getPeakListeners())
            })).append(lineSeparator).append(radio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(metadata.getMaxListeners())
            })).append(lineSeparator).append(radio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(metadata.getBitrate())
            })).toString();
        } else
        {
            radio.trackInfoTitle = item.getTitle();
            // Stats text is emptied so a previous item's numbers are not shown under this title.
            radio.trackInfoShoutcast = "";
        }
        // Artist, album and year are always blanked here, since stream metadata gives none of
        // them.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        // The description comes from the item in both branches, so stream metadata never replaces
        // it.
        radio.trackInfoDescription = item.getDescription();
        // All fields are set before the refresh, and showingTrackInfo before showDialog, so the
        // dialog reads the filled values.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }

    final Radio85032 radio;
    final AudioItem item;
}
