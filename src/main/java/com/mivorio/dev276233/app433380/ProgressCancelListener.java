/*
 * Handles cancelling Radio85030's progress dialog by tearing down the background track info load
 * and the state that goes with it.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {
	final Radio85030 radio;

	ProgressCancelListener(Radio85030 parent) {
		radio = parent;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Only acts when a load is running: it is cancelled with interruption, the pending load is
		// forgotten and the progress dialog removed.
		if (radio.trackInfoLoadTask != null) {
			// The task field is nulled right after, so a second cancel finds null and does
			// nothing.
			radio.trackInfoLoadTask.cancel(true);
			radio.trackInfoLoadTask = null;
			radio.pendingTrackInfoItem = null;
			// removeDialog(3) discards the managed dialog with id 3, so a later showDialog(3)
			// builds it anew.
			radio.removeDialog(3);
		}
	}
}
