package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class CancelTaskListener3 implements DialogInterface.OnCancelListener {
	CancelTaskListener3(final Radio90063 owner) {
		radio = owner;
	}
	
	@Override
    public final void onCancel(final DialogInterface dialog) {
        // Does nothing when no info task is set. Otherwise the task is cancelled, the task and
        // its pending item are cleared and dialog 3 is removed.
        if (radio.infoTask != null) {
        	radio.infoTask.cancel(true);
        	radio.infoTask = null;
        	radio.pendingInfoItem = null;
        	radio.removeDialog(3);
        }
    }
	
	final Radio90063 radio;
}
