/*
 * Ends Radio85030's track info request without a dialog: a long toast from
 * unable_to_get_track_info takes the place of the progress dialog.
 */
package com.mivorio.dev276233.app433380;

import android.widget.Toast;

final class TrackInfoNullRunnable implements Runnable {
	final Radio85030 radio;

	TrackInfoNullRunnable(Radio85030 parent) {
		radio = parent;
	}

	@Override
	public final void run() {
		// The progress dialog is removed first so it does not stay open behind the message.
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
