/*
 * Removes dialog 3, then shows a long toast with the unable_to_get_track_info message; as a
 * Runnable it can be posted to run later.
 */
package com.mivorio.dev276233.app433380;

import android.widget.Toast;

final class ShowTrackErrorRunnable2
    implements Runnable
{

    final Radio90070 radio;

    ShowTrackErrorRunnable2(Radio90070 radio1)
    {
        radio = radio1;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
