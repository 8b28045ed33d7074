/*
 * Failure path of the track-info lookup on a Radio90062 page; run it on the main thread, since it
 * removes a dialog and shows a toast.
 */
package com.mivorio.dev276233.app433380;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports the failure with a long toast; dialog 2 is not shown.
 */
final class InfoErrorRunnable implements Runnable {
	private final Radio90062 radio;
	
	InfoErrorRunnable(Radio90062 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}	
}
