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
        Radio85037.resetTrackInfoTask(radio);
        // Unlike the metadata callbacks, this clears the state before the fields are set.
        Radio85037.clearTrackInfoState(radio);
        
        // Setup track info values
        radio.trackInfoTitle = item.getTitle();
        // Only the title and URL come from the item; every other field is blank.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoUrl = item.getUrl();

        // Show track info dialog
        Radio85037.updateTrackInfoViews(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
