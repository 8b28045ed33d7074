/*
 * When the dialog is cancelled, it cancels the track-info task with interruption, clears the task
 * and the pending item, and removes dialog 3; with no task running, it does nothing.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class CancelTaskListener85036 implements DialogInterface.OnCancelListener {

        final Radio85036 radio;
        
        CancelTaskListener85036(Radio85036 radio) {
            this.radio = radio;
        }

        @Override
        public final void onCancel(DialogInterface dialog) {
            if (radio.trackInfoTask != null) {
                radio.trackInfoTask.cancel(true);
                // Nulled so that later checks see no task running.
                radio.trackInfoTask = null;
                radio.pendingTrackItem = null;
                radio.removeDialog(3);
            }
        }
    }
