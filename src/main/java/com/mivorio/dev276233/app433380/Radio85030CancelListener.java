/*
 * Resets Radio85030's showingTrackInfo flag when the dialog it is attached to is cancelled.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class Radio85030CancelListener implements DialogInterface.OnCancelListener {
	final Radio85030 radio;

	Radio85030CancelListener(Radio85030 parent) {
		radio = parent;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Cancelling clears the same flag as OK, so either way of closing ends the track info state.
		radio.showingTrackInfo = false;
	}
}
