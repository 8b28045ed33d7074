/*
 * Fills Radio85036's track-info fields from loaded stream metadata and opens dialog 2. It first
 * removes dialog 3 and clears the pending item. Null or empty metadata yields only the item title
 * and no status text; otherwise the song title is appended and a status block is built from
 * localized strings. Artist, album and year are always blanked, the scroll offset is reset and the
 * task reference is cleared before showDialog(2).
 */
package com.mivorio.dev276233.app433380;

final class MetadataCallback85036 implements MetadataListener {

        final Radio85036 radio;

        final AudioItem item;
        
        MetadataCallback85036(Radio85036 radio, AudioItem item) {
            this.radio = radio;
            this.item = item;
        }

        @Override
        public final void onStreamMetadataLoaded(final StreamMetadata metadata) {

            radio.removeDialog(3);

            radio.pendingTrackItem = null;

            if (metadata == null || metadata == StreamMetadata.empty()) {
                radio.trackInfoTitle = item.getTitle();
                radio.trackInfoShoutcast = "";
            } else {
                final String nl = System.getProperty("line.separator");

                if (metadata.getSongTitle().length() > 0) {
                    // A song title "X" gives the item title, two line separators and then "X".
                    radio.trackInfoTitle = item.getTitle() + nl + nl + metadata.getSongTitle();
                } else {
                    radio.trackInfoTitle = item.getTitle();
                }

                final StringBuilder sbShoutcast = new StringBuilder();
                // Any nonzero stream status counts as online, and zero selects the offline string.
                int online = metadata.getStreamStatus();
                sbShoutcast.append(online != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline));
                sbShoutcast.append(nl);
                // The status lines are joined by the platform line separator, with none after the
                // bitrate line.
                sbShoutcast.append(radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()));
                sbShoutcast.append(nl);
                sbShoutcast.append(radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()));
                sbShoutcast.append(nl);
                sbShoutcast.append(radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()));
                sbShoutcast.append(nl);
                sbShoutcast.append(radio.getString(R.string.metadata_bitrate, metadata.getBitrate()));

                radio.trackInfoShoutcast = sbShoutcast.toString();
            }

            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
            radio.trackInfoDescription = item.getDescription();

            // Zero makes the dialog open scrolled to the top.
            radio.trackInfoScrollY = 0;

            radio.showingTrackInfo = true;

            // Cleared so that CancelTaskListener85036 finds no task to cancel afterwards.
            radio.trackInfoTask = null;

            radio.showDialog(2);
        }
    }
