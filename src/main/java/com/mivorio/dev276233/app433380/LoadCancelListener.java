/*
 * Resets the track-info flag on the given Radio90070 when a dialog is cancelled, so the activity
 * no longer treats it as shown.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class LoadCancelListener
    implements DialogInterface.OnCancelListener
{

    final Radio90070 radio;

    LoadCancelListener(Radio90070 radio1)
    {
        radio = radio1;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }
}
