package com.mivorio.dev276233.app433380;

// Helper class to show the track info dialog with only the item's title and URL
final class PlaybackStartTask implements Runnable {
    final Radio85037 radio;
    final AudioItem item;
    
    PlaybackStartTask(Radio85037 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    
    public void run() {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        // Unlike the metadata callbacks, this clears the state before the fields are set.
        radio.trackInfoTask = null;
        
        // Setup track info values
        radio.trackInfoTitle = item.getTitle();
        // Only the title and URL come from the item; every other field is blank.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        // Show track info dialog
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
