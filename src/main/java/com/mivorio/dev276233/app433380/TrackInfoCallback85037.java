/*
 * Turns a tag lookup result into Radio85037's track info fields and shows dialog 2 in place of
 * progress dialog 3. The title and description always come from the item. Artist, album and year
 * come from the tags when they are present.
 */
package com.mivorio.dev276233.app433380;

// Helper class for track metadata callback
final class TrackInfoCallback85037 implements MetadataListener2 {
    final Radio85037 radio;
    final AudioItem item;
    
    TrackInfoCallback85037(Radio85037 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    
    @Override
    public void onMetadataLoaded(TrackInfo info) {
        radio.removeDialog(3);
        // Cleared on every call, null result included, before any field is written.
        radio.pendingTrackItem = null;
        
        // Setup track info values
        radio.trackInfoTitle = item.getTitle();

        // A null result still shows the dialog, with artist, album and year left blank.
        if(info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        }
        else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        // Track metadata has no shoutcast section, so this is always blank.
        radio.trackInfoShoutcast = "";
        // The description comes from the item, never from the tags.
        radio.trackInfoDescription = item.getDescription();

        // Show track info dialog
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // Runs after showingTrackInfo is set, in the same order as the stream callback.
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }
}
