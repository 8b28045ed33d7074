/*
 * Clears showingTrackInfo on Radio90059 when any button of its dialog is clicked; the which
 * argument is ignored.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class DialogClickResetListener
    implements android.content.DialogInterface.OnClickListener
{

    public final void onClick(DialogInterface dialog, int which)
    {
        radio.showingTrackInfo = false;
    }

    DialogClickResetListener(Radio90059 radio90059)
    {
        radio = radio90059;
    }

    final Radio90059 radio;
}
