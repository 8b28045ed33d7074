/*
 * On dialog cancel, stops a running track-info task with interruption, clears the task and the
 * pending item, and removes dialog 3; with no task it does nothing.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class Radio90061CancelTaskListener implements DialogInterface.OnCancelListener {
	private final Radio90061 radio;
	
	Radio90061CancelTaskListener(Radio90061 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (null != radio.trackInfoTask) {
			radio.trackInfoTask.cancel(true);
			radio.trackInfoTask = null;
			radio.pendingTrackInfoItem = null;
			radio.removeDialog(3);
		}
	}
}
