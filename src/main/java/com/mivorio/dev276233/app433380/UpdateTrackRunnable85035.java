package com.mivorio.dev276233.app433380;

/**
 * Opens dialog 2 with only the item's title and description, without metadata. Artist, album, year
 * and stream info are set to empty strings.
 */
final class UpdateTrackRunnable85035 implements Runnable {

        final Radio85035 radio;

        final AudioItem item;
        
        UpdateTrackRunnable85035(Radio85035 radio, AudioItem item) {
            this.radio = radio;
            this.item = item;
        }

        @Override
        public final void run() {
            radio.removeDialog(3);

            Radio85035.resetTrackInfo(radio);
            // Views are cleared before the fields are filled here. The metadata callbacks clear
            // them after populateTrackInfo.
            Radio85035.clearTrackInfoViews(radio);

            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
            radio.trackInfoShoutcast = "";
            radio.trackInfoDescription = item.getDescription();

            Radio85035.populateTrackInfo(radio);

            radio.showingTrackInfo = true;

            radio.showDialog(2);
        }
    }
