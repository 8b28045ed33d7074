/*
 * Removes dialog 3 and shows a long toast saying track info is unavailable; the task and pending
 * item fields are left untouched.
 */
package com.mivorio.dev276233.app433380;

import android.widget.Toast;

final class Radio85027TrackInfoError implements Runnable {
	Radio85027TrackInfoError(Radio85027 radio) {
		this.radio = radio;
	}

	private final Radio85027 radio;

	@Override
	public final void run() {
		// Close the progress dialog
		this.radio.removeDialog(3);

		Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
