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
        // Same result as a null track info in TrackInfoCallback7, except access$5000 runs before
        // the fields are set.
        radio.removeDialog(3);
        Radio90070.access$4200(radio);
        Radio90070.access$5000(radio);
        radio.trackTitle = item.getTitle();
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackShoutcast = "";
        radio.trackUrl = item.getUrl();
        Radio90070.access$4600(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
