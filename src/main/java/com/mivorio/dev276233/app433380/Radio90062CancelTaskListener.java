/*
 * On dialog cancel, stops a running info task with interruption, clears the task and the pending
 * item, and removes dialog 3; with no task it does nothing.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class Radio90062CancelTaskListener implements DialogInterface.OnCancelListener {
	private final Radio90062 radio;
	
	Radio90062CancelTaskListener(Radio90062 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (null != radio.infoTask) {
			radio.infoTask.cancel(true);
			radio.infoTask = null;
			radio.pendingInfoItem = null;
			radio.removeDialog(3);
		}
	}
}
