/*
 * Click handler that marks the owning screen's track-info dialog as no longer shown and touches no
 * other field of the screen.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

/**
 * Any button clears showingTrackInfo, since whichButton is ignored.
 */
final class Radio90067DismissListener implements DialogInterface.OnClickListener {
    final Radio90067 radio;
    
    Radio90067DismissListener(Radio90067 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        radio.showingTrackInfo = false;
    }
}
