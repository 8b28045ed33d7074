/*
 * When its dialog is cancelled, stops the Radio90065 screen's info task with interruption, drops
 * the task and pendingInfoItem, and removes dialog 3. With no task it does nothing.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class SecondaryCancelTaskListener implements DialogInterface.OnCancelListener {
	SecondaryCancelTaskListener(Radio90065 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (radio.infoTask != null) {
			radio.infoTask.cancel(true);
			radio.infoTask = null;
			radio.pendingInfoItem = null;
			radio.removeDialog(3);
		}
	}

	final Radio90065 radio;
}
