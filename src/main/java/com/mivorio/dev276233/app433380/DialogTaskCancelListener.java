/*
 * When the dialog is cancelled, cancels a running track info task, drops the pending item and
 * removes dialog 3; nothing happens if no task is set.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class DialogTaskCancelListener implements DialogInterface.OnCancelListener {
    final Radio85037 radio;
    
    DialogTaskCancelListener(Radio85037 radio) {
        this.radio = radio;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        if(radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.pendingTrackItem = null;
            radio.removeDialog(3);
        }
    }
}
