/*
 * Fills Radio85035's track-info fields from loaded tag data and opens dialog 2. It removes dialog
 * 3 and clears the pending item first. The title and description always come from the item, while
 * artist, album and year come from trackInfo or are blanked when it is null. The stream text is
 * always empty.
 */
package com.mivorio.dev276233.app433380;

final class TrackInfoCallback85035 implements MetadataListener2 {

        final Radio85035 radio;

        final AudioItem item;
        
        TrackInfoCallback85035(Radio85035 radio, AudioItem item) {
            this.radio = radio;
            this.item = item;
        }

        @Override
        public final void onMetadataLoaded(final TrackInfo trackInfo) {

            radio.removeDialog(3);

            radio.pendingItem = null;

            radio.trackTitle = item.getTitle();

            if (trackInfo != null) {
                radio.trackArtist = trackInfo.getArtist();
                radio.trackAlbum = trackInfo.getAlbum();
                radio.trackYear = trackInfo.getYear();
            } else {
                radio.trackArtist = "";
                radio.trackAlbum = "";
                radio.trackYear = "";
            }

            radio.trackShoutcast = "";
            radio.trackDescription = item.getDescription();

            radio.trackInfoScrollY = 0;

            radio.showingTrackInfo = true;

            // Cleared so that CancelTaskListener85035 finds no loader after the dialog opens.
            radio.trackInfoLoader = null;

            radio.showDialog(2);
        }
    }
