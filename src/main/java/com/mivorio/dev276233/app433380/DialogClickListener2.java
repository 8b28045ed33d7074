/*
 * Clicking any button of the track-info dialog clears showingTrackInfo, whatever the button id is.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener {
	final Radio85028            radio;

	DialogClickListener2(Radio85028 parent) {
		radio = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		radio.showingTrackInfo = false;
	}
}
