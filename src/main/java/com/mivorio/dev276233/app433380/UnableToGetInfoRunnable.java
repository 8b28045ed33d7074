/*
 * Failure path for a track-info lookup. It removes dialog 3 and shows a long toast with the
 * unable-to-get-track-info message.
 */
package com.mivorio.dev276233.app433380;

import android.widget.Toast;

final class UnableToGetInfoRunnable
    implements Runnable
{

    UnableToGetInfoRunnable(Radio85031 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Radio85031 radio;
}
