/*
 * When the dialog is cancelled, it cancels the running track-info load with interruption, clears
 * the loader and the pending item, and removes dialog 3; it does nothing when no load is running.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class CancelTaskListener85035 implements DialogInterface.OnCancelListener {

        final Radio85035 radio;
        
        CancelTaskListener85035(Radio85035 radio) {
            this.radio = radio;
        }

        @Override
        public final void onCancel(DialogInterface dialog) {
            if (radio.trackInfoLoader != null) {
                radio.trackInfoLoader.cancel(true);
                // Cleared so that a later cancel or request finds no task.
                radio.trackInfoLoader = null;
                radio.pendingItem = null;
                radio.removeDialog(3);
            }
        }
    }
