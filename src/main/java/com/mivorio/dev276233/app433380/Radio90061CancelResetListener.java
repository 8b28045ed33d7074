/*
 * Cancel listener that clears showingTrackInfo on Radio90061 when its dialog is cancelled.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class Radio90061CancelResetListener implements DialogInterface.OnCancelListener {
	private final Radio90061 radio;
	
	Radio90061CancelResetListener(Radio90061 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
