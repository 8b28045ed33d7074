package com.mivorio.dev276233.app433380;

final class PlaybackStartRunnable
    implements Runnable
{

    /**
     * Shows dialog 2 with only the item's title and description and blanks every other field.
     * The pending task is cleared before the fields are set.
     */
    public final void run()
    {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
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
