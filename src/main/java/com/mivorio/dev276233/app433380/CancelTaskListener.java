/*
 * When its dialog is cancelled, it cancels any pending task with interruption allowed, then clears
 * the task, the pending item and dialog 3. With no task it does nothing.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
	final Radio85022 radio;

	CancelTaskListener(Radio85022 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (this.radio.pendingTask != null) {
			this.radio.pendingTask.cancel(true);
			this.radio.pendingTask = null;
			this.radio.pendingTrackInfoItem = null;
			this.radio.removeDialog(3);
		}
	}
}
