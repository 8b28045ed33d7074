package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class DismissOnCancelListener implements DialogInterface.OnCancelListener {
	final Radio85022 radio;

	DismissOnCancelListener(Radio85022 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Clears showingTrackInfo when the dialog is cancelled, such as by the back key.
		this.radio.showingTrackInfo = false;
	}
}
