/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is set on gets
 * cancelled.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class Radio85026CancelListener implements DialogInterface.OnCancelListener {
	Radio85026CancelListener(Radio85026 radio) {
		this.radio = radio;
	}

	private final Radio85026 radio;

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.radio.showingTrackInfo = false;
	}
}
