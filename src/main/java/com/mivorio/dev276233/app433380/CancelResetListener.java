/*
 * Writes only Radio90062's showingTrackInfo field, so a cancelled dialog leaves the page as a
 * button click would.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo whenever its dialog is cancelled.
 */
final class CancelResetListener implements DialogInterface.OnCancelListener {
	private final Radio90062 radio;
	
	CancelResetListener(Radio90062 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
