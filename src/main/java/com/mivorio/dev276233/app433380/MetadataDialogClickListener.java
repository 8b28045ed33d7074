/*
 * When any button of its dialog is clicked, clears showingTrackInfo on Radio90060; the which
 * argument is ignored.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class MetadataDialogClickListener
    implements android.content.DialogInterface.OnClickListener
{

    public final void onClick(DialogInterface dialog, int which)
    {
        radio.showingTrackInfo = false;
    }

    MetadataDialogClickListener(Radio90060 radio90060)
    {
        radio = radio90060;
    }

    final Radio90060 radio;
}
