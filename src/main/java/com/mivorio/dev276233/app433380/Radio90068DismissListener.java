/*
 * Click handler that marks the owning screen's track-info dialog as no longer shown and touches no
 * other field of the screen.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

/**
 * Any button clears showingTrackInfo, since whichButton is ignored.
 */
final class Radio90068DismissListener implements DialogInterface.OnClickListener {
    final Radio90068 radio;
    
    Radio90068DismissListener(Radio90068 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        radio.showingTrackInfo = false;
    }
}
