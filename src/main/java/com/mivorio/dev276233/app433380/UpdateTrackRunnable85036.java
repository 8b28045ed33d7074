/*
 * Opens dialog 2 for Radio85036 with only the item's title and description, with artist, album,
 * year and stream text blanked. It first removes dialog 3 and clears the pending item and the
 * task.
 */
package com.mivorio.dev276233.app433380;

final class UpdateTrackRunnable85036 implements Runnable {

        final Radio85036 radio;

        final AudioItem item;
        
        UpdateTrackRunnable85036(Radio85036 radio, AudioItem item) {
            this.radio = radio;
            this.item = item;
        }

        @Override
        public final void run() {
            radio.removeDialog(3);

            radio.pendingTrackItem = null;
            radio.trackInfoTask = null;

            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
            radio.trackInfoShoutcast = "";
            radio.trackInfoDescription = item.getDescription();

            // Zero makes the dialog open scrolled to the top.
            radio.trackInfoScrollY = 0;

            radio.showingTrackInfo = true;

            radio.showDialog(2);
        }
    }
