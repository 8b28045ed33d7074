/*
 * Dialog cancel listener for a Radio85031 screen that only clears its showingTrackInfo flag, the
 * same effect OkClickListener has.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class CancelDismissListener
    implements android.content.DialogInterface.OnCancelListener
{

    CancelDismissListener(Radio85031 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        radio.showingTrackInfo = false;
    }

    final Radio85031 radio;
}
