/*
 * Button listener for a Radio85031 dialog that only clears showingTrackInfo. The which argument is
 * ignored, so any button has this effect.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class OkClickListener
    implements android.content.DialogInterface.OnClickListener
{

    OkClickListener(Radio85031 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        radio.showingTrackInfo = false;
    }

    final Radio85031 radio;
}
