package com.mivorio.dev276233.app433380;

final class PlaybackStartRunnable
    implements Runnable
{

    /**
     * Shows dialog 2 with only the item's title and description and blanks every other field.
     * access$5000 runs before the fields are set.
     */
    public final void run()
    {
        radio.removeDialog(3);
        Radio90060.access$4200(radio);
        Radio90060.access$5000(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio90060.access$4600(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    PlaybackStartRunnable(Radio90060 radio90060, AudioItem audioitem)
    {
        radio = radio90060;
        item = audioitem;
    }

    final AudioItem item;
    final Radio90060 radio;
}
