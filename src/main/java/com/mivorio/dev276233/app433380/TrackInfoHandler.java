/*
 * Receives file tag data for one item and loads it into the Radio85031 track-info fields. It then
 * removes dialog 3, clears the pending item and task, and shows dialog 2 scrolled to the top. A
 * null result leaves artist, album and year empty. The stream status text is cleared on both
 * paths.
 */
package com.mivorio.dev276233.app433380;

/**
 * Shows file tags for item. Title and description always come from item itself.
 */
final class TrackInfoHandler
    implements MetadataListener2
{

    TrackInfoHandler(Radio85031 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo info)
    {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        if(info != null)
        {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }

    final Radio85031 radio;
    final AudioItem item;
}
