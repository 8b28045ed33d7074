/*
 * Fills the Radio85038 track info fields from loaded stream metadata and then shows dialog 2,
 * after removing dialog 3 and clearing the pending item. Metadata that is null or is the
 * StreamMetadata.empty() instance yields only the item title and an empty shoutcast text. In every
 * case artist, album and year are blanked, and the description comes from the item.
 */
package com.mivorio.dev276233.app433380;

// Helper class for stream metadata callback
final class Radio85038StreamInfoCallback implements MetadataListener {
    final Radio85038 radio;
    final AudioItem item;
    
    Radio85038StreamInfoCallback(Radio85038 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    
	@Override
	public void onStreamMetadataLoaded(StreamMetadata metadata) {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        
        if(metadata != null && metadata != StreamMetadata.empty()) {
            String newLine = System.getProperty("line.separator");
            
            // A non-empty song title goes after two line separators, so a station titled Station
            // playing Tune shows Station, a blank line, then Tune.
            if(metadata.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + newLine + newLine + metadata.getSongTitle();
            }
            else {
                radio.trackInfoTitle = item.getTitle();
            }

            StringBuilder shoutcastInfo = new StringBuilder();
            // Any nonzero stream status counts as online; only 0 shows the offline string.
            String status = metadata.getStreamStatus() != 0 
                    ? radio.getString(R.string.metadata_status_online)
                    : radio.getString(R.string.metadata_status_offline);

            shoutcastInfo.append(status).append(newLine);
            shoutcastInfo.append(radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(newLine);
            shoutcastInfo.append(radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(newLine);
            shoutcastInfo.append(radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(newLine);
            shoutcastInfo.append(radio.getString(R.string.metadata_bitrate, metadata.getBitrate()));
            radio.trackInfoShoutcast = shoutcastInfo.toString();
        }
        else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // The task reference is cleared because the load it stood for has finished.
        radio.trackInfoTask = null;
        radio.showDialog(2);
	}
}
