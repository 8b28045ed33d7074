/*
 * Clears the Radio90065 screen's showingTrackInfo flag when any button of a dialog using it is
 * clicked. The button index is ignored.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class SecondaryDismissClickListener implements
		DialogInterface.OnClickListener {

	SecondaryDismissClickListener(Radio90065 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.radio.showingTrackInfo = false;
	}

	final Radio90065 radio;
}
