/*
 * Shows the track-info dialog for one item without loaded details. It removes dialog 3 and clears
 * the pending item and task. Title and description come from the item, the other fields and the
 * scroll position are blanked, and dialog 2 is shown.
 */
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
        radio.pendingTrackInfoItem = null;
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

    final Radio85031 radio;
    final AudioItem item;
}
