/*
 * When a dialog using this listener is cancelled, clears the Radio90065 screen's showingTrackInfo
 * flag, marking track info as hidden.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class SecondaryCancelListener implements DialogInterface.OnCancelListener {
	SecondaryCancelListener(Radio90065 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.radio.showingTrackInfo = false;
	}

	final Radio90065 radio;
}
