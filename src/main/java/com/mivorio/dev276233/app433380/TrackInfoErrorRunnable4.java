package com.mivorio.dev276233.app433380;

import android.widget.Toast;

/**
 * Closes the progress dialog and alerts the user. The info dialog is not shown, and
 * showingTrackInfo is left unchanged.
 */
final class TrackInfoErrorRunnable4 implements Runnable {

    //region Constructors

    TrackInfoErrorRunnable4(Radio85034 radio) {
        this.radio = radio;
    }

    //endregion

    //region Runnable

    @Override
    public final void run() {
        // Dismiss the progress dialog.
        radio.removeDialog(3);

        // Alert the user.
        Toast.makeText(radio,
                R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG)
                .show();
    }

    //endregion

    //region Properties

    final Radio85034 radio;

    //endregion

}
