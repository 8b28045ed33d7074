/*
 * When its dialog is cancelled, clears showingTrackInfo on Radio90060 so the activity no longer
 * treats track info as shown.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class MetadataDialogCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    public final void onCancel(DialogInterface dialog)
    {
        radio.showingTrackInfo = false;
    }

    MetadataDialogCancelListener(Radio90060 radio90060)
    {
        radio = radio90060;
    }

    final Radio90060 radio;
}
