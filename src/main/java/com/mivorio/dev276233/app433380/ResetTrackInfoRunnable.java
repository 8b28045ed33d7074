package com.mivorio.dev276233.app433380;

final class ResetTrackInfoRunnable
    implements Runnable
{

    final Radio90070 radio;
    final AudioItem item;

    ResetTrackInfoRunnable(Radio90070 radio1, AudioItem audioitem)
    {
        radio = radio1;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        // Same result as a null track info in TrackInfoCallback7, except the lookup task is cleared before
        // the fields are set.
        radio.removeDialog(3);
        radio.pendingTrackInfo = null;
        radio.infoTask = null;
        radio.redrawList();
        radio.trackTitle = item.getTitle();
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackShoutcast = "";
        radio.fillInTrackInfo();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
