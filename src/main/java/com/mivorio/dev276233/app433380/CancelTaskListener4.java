package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class CancelTaskListener4 implements DialogInterface.OnCancelListener {
    CancelTaskListener4(Radio90064 radio) {
    	this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Without an info task this does nothing. Otherwise the task is interrupted and it and
        // its pending item are dropped.
        if (radio.infoTask != null) {
        	radio.infoTask.cancel(true);
            radio.infoTask = null;
            radio.pendingInfoItem = null;
            radio.removeDialog(3);
        }
    }

    final Radio90064 radio;
}
