/*
 * Fills Radio90061's track-info fields from loaded stream metadata for one AudioItem and shows
 * dialog 2. First it removes dialog 3 and clears pendingTrackInfoItem, and later trackInfoTask.
 * Title, shoutcast text and description come from the item and the metadata. Artist, album and
 * year are always set to empty strings.
 */
package com.mivorio.dev276233.app433380;

final class StreamMetadataCallback2
    implements MetadataListener
{

    public final void onStreamMetadataLoaded(StreamMetadata streammetadata)
    {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        // Null and the exact StreamMetadata.empty() instance, matched by reference, both take the
        // else branch with the plain title and no shoutcast text.
        if(streammetadata != null && streammetadata != StreamMetadata.empty())
        {
            String s = System.getProperty("line.separator");
            if(streammetadata.getSongTitle().length() > 0)
            {
                // Example: title "Station" and song "Song" become "Station", two line separators,
                // then "Song".
                radio.trackInfoTitle = (new StringBuilder(String.valueOf(item.getTitle()))).append(s).append(s).append(streammetadata.getSongTitle()).toString();
            } else
            {
                radio.trackInfoTitle = item.getTitle();
            }
            // A stream status of 0 reads as offline and anything else as online, followed by the
            // listener counts and bitrate, one per line.
            radio.trackInfoShoutcast = (new StringBuilder(String.valueOf(streammetadata.getStreamStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)))).append(s).append(radio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(streammetadata.getCurrentListeners()), Integer.valueOf(streammetadata.getUniqueListeners())
            })).append(s).append(radio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(streammetadata.getPeakListeners())
            })).append(s).append(radio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(streammetadata.getMaxListeners())
            })).append(s).append(radio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(streammetadata.getBitrate())
            })).toString();
        } else
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        // Shown only after every field is assigned, so the dialog builds from the new values.
        radio.showDialog(2);
    }

    StreamMetadataCallback2(Radio90061 radio90061, AudioItem audioitem)
    {
        radio = radio90061;
        item = audioitem;
    }

    final AudioItem item;
    final Radio90061 radio;
}
