/*
 * Ignores both the dialog and the button index; its only effect is writing false to Radio90062's
 * showingTrackInfo field.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on a click, whichever button was pressed.
 */
final class ClickResetListener implements DialogInterface.OnClickListener {
	private final Radio90062 radio;
	
	ClickResetListener(Radio90062 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
