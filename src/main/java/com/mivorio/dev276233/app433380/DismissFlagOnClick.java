/*
 * Clears the showingTrackInfo flag, set by the track info callbacks before showDialog(2), on a
 * click of any dialog button; which is ignored.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

/**
 * Simple OnClickListener that resets {@link Radio85020#showingTrackInfo}.
 */
final class DismissFlagOnClick implements DialogInterface.OnClickListener {

    final Radio85020 radio;

    DismissFlagOnClick(Radio85020 parent) {
        this.radio = parent;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
    
}
