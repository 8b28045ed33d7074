package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class DismissOnClickListener implements DialogInterface.OnClickListener {
	final Radio85022 radio;

	DismissOnClickListener(Radio85022 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Clears showingTrackInfo when any dialog button wired to it is clicked; which button does
		// not matter.
		this.radio.showingTrackInfo = false;
	}
}
