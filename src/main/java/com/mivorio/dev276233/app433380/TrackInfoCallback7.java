/*
 * Receives the result of a metadata lookup for one AudioItem, copies it into Radio90070's track
 * fields and opens dialog 2 to show them.
 */
package com.mivorio.dev276233.app433380;

final class TrackInfoCallback7
    implements MetadataListener2
{

    final Radio90070 radio;
    final AudioItem item;

    TrackInfoCallback7(Radio90070 radio1, AudioItem audioitem)
    {
        radio = radio1;
        item = audioitem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackinfo)
    {
        radio.removeDialog(3);
        radio.infoTask = null;
        radio.trackTitle = item.getTitle();
        // A null result still opens the dialog, with only the title filled and the other fields
        // blank.
        if(trackinfo != null)
        {
            radio.trackArtist = trackinfo.getArtist();
            radio.trackAlbum = trackinfo.getAlbum();
            radio.trackYear = trackinfo.getYear();
        } else
        {
            radio.trackArtist = "";
            radio.trackAlbum = "";
            radio.trackYear = "";
        }
        // Cleared in both branches, since TrackInfo supplies no value for it.
        radio.trackShoutcast = "";
        radio.fillInTrackInfo();
        radio.showingTrackInfo = true;
        radio.pendingTrackInfo = null;
        radio.redrawList();
        radio.showDialog(2);
    }
}
