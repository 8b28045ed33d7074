/*
 * Clears the activity's showingTrackInfo flag when any button of the dialog is pressed; the which
 * argument is ignored.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class Radio85026ClickListener implements DialogInterface.OnClickListener {
	Radio85026ClickListener(Radio85026 radio) {
		this.radio = radio;
	}

	private final Radio85026 radio;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.radio.showingTrackInfo = false;
	}
}
