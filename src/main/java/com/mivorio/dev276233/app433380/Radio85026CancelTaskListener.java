/*
 * On dialog cancel, aborts a track info loader still held by the activity, clears the loader and
 * pending item, and removes dialog 3; with no loader it does nothing.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class Radio85026CancelTaskListener implements DialogInterface.OnCancelListener {
	Radio85026CancelTaskListener(Radio85026 radio) {
		this.radio = radio;
	}

	private final Radio85026 radio;

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Abort the task, if it is still active
		if (this.radio.trackInfoLoader != null) {
			this.radio.trackInfoLoader.cancel(true);

			this.radio.trackInfoLoader = null;
			this.radio.pendingTrackItem = null;

			this.radio.removeDialog(3);
		}
	}
}
