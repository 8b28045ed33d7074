/*
 * Fills Radio85036's track-info fields from loaded tag data and opens dialog 2. Dialog 3 is
 * removed and the pending item cleared first. The title and description come from the item, while
 * artist, album and year come from trackInfo, or are blanked when it is null. The stream text is
 * always empty.
 */
package com.mivorio.dev276233.app433380;

final class TrackInfoCallback85036 implements MetadataListener2 {

        final Radio85036 radio;

        final AudioItem item;
        
        TrackInfoCallback85036(Radio85036 radio, AudioItem item) {
            this.radio = radio;
            this.item = item;
        }

        @Override
        public final void onMetadataLoaded(final TrackInfo trackInfo) {

            radio.removeDialog(3);

            radio.pendingTrackItem = null;

            radio.trackInfoTitle = item.getTitle();

            if (trackInfo != null) {
                radio.trackInfoArtist = trackInfo.getArtist();
                radio.trackInfoAlbum = trackInfo.getAlbum();
                radio.trackInfoYear = trackInfo.getYear();
            } else {
                radio.trackInfoArtist = "";
                radio.trackInfoAlbum = "";
                radio.trackInfoYear = "";
            }

            radio.trackInfoShoutcast = "";
            radio.trackInfoDescription = item.getDescription();

            radio.trackInfoScrollY = 0;

            radio.showingTrackInfo = true;

            // Nulled so that CancelTaskListener85036 has no task to cancel once the dialog shows.
            radio.trackInfoTask = null;

            radio.showDialog(2);
        }
    }
