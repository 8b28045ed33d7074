/*
 * Fills Radio90060's track-info fields from loaded TrackInfo for one AudioItem, clearing
 * trackInfoItem and trackInfoTask. Dialog 3 is removed and dialog 2 shown, and the shoutcast text
 * is always empty.
 */
package com.mivorio.dev276233.app433380;

final class TrackInfoCallback4
    implements MetadataListener2
{

    public final void onMetadataLoaded(TrackInfo trackinfo)
    {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        // A null TrackInfo gives empty artist, album and year instead of read values.
        if(trackinfo != null)
        {
            radio.trackInfoArtist = trackinfo.getArtist();
            radio.trackInfoAlbum = trackinfo.getAlbum();
            radio.trackInfoYear = trackinfo.getYear();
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

    TrackInfoCallback4(Radio90060 radio90060, AudioItem audioitem)
    {
        radio = radio90060;
        item = audioitem;
    }

    final AudioItem item;
    final Radio90060 radio;
}
