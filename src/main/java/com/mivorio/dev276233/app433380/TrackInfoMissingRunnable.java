/*
 * Ends a failed track info request on Radio85029 by removing dialog 3 and showing a long toast.
 * showingTrackInfo and trackInfoItem are left untouched.
 */
package com.mivorio.dev276233.app433380;

import android.widget.Toast;

/**
 * Closes the progress dialog and reports the failure with a long toast. No track info dialog is
 * shown.
 */
final class TrackInfoMissingRunnable implements Runnable {
	final Radio85029            radio;

	TrackInfoMissingRunnable(Radio85029 parent) {
		radio = parent;
	}

	@Override
	public final void run() {
		// Dismiss the progress dialog
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
