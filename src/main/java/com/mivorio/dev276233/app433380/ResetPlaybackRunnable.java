package com.mivorio.dev276233.app433380;

final class ResetPlaybackRunnable
    implements Runnable
{

    ResetPlaybackRunnable(Radio85031 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Radio85031.clearTrackInfo(radio);
        Radio85031.resetLoadState(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoUrl = item.getUrl();
        Radio85031.refreshTrackInfo(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio85031 radio;
    final AudioItem item;
}
