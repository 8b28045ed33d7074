/*
 * Opens dialog 2 showing only the item's title and description, with artist, album, year and
 * stream text blanked. It first removes dialog 3 and clears the pending item and the loader.
 */
package com.mivorio.dev276233.app433380;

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

            radio.pendingItem = null;
            radio.trackInfoLoader = null;

            radio.trackTitle = item.getTitle();
            radio.trackArtist = "";
            radio.trackAlbum = "";
            radio.trackYear = "";
            radio.trackShoutcast = "";
            radio.trackDescription = item.getDescription();

            // Zero makes the dialog open scrolled to the top.
            radio.trackInfoScrollY = 0;

            radio.showingTrackInfo = true;

            radio.showDialog(2);
        }
    }
