/*
 * Removes dialog 3 from Radio90060, then shows a long toast saying the track info could not be
 * loaded.
 */
package com.mivorio.dev276233.app433380;

import android.widget.Toast;

final class TrackInfoErrorToastRunnable
    implements Runnable
{

    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    TrackInfoErrorToastRunnable(Radio90060 radio90060)
    {
        radio = radio90060;
    }

    final Radio90060 radio;
}
