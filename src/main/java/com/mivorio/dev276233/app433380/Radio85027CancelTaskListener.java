/*
 * On dialog cancel, aborts a track info task still held by the activity, clears the task and
 * pending item, and removes dialog 3; with no task it does nothing.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class Radio85027CancelTaskListener implements DialogInterface.OnCancelListener {
	Radio85027CancelTaskListener(Radio85027 radio) {
		this.radio = radio;
	}

	private final Radio85027 radio;

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Abort the task, if it is still active
		if (this.radio.trackInfoTask != null) {
			this.radio.trackInfoTask.cancel(true);

			this.radio.trackInfoTask = null;
			this.radio.pendingTrackItem = null;

			this.radio.removeDialog(3);
		}
	}
}
