/*
 * Runs when the track-info progress dialog is cancelled. If a track-info task exists, it is
 * cancelled with interruption allowed, it and the pending info are cleared, and the dialog is
 * removed.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
	final Radio85028            radio;

	CancelTaskOnCancelListener(Radio85028 parent) {
		radio = parent;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			radio.trackInfoTask = null;
			radio.pendingTrackInfo = null;
			// Dismiss the progress dialog
			radio.removeDialog(3);
		}
	}
}
