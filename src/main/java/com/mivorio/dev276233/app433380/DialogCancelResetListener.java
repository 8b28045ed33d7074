/*
 * Clears showingTrackInfo on Radio90059 whenever the dialog this listener is attached to is
 * cancelled.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class DialogCancelResetListener
    implements android.content.DialogInterface.OnCancelListener
{

    public final void onCancel(DialogInterface dialog)
    {
        radio.showingTrackInfo = false;
    }

    DialogCancelResetListener(Radio90059 radio90059)
    {
        radio = radio90059;
    }

    final Radio90059 radio;
}
