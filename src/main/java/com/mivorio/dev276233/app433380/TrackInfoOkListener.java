/*
 * Lowers Radio85029's showingTrackInfo on a button click, the same write TrackInfoCancelListener
 * makes on cancel, so both ways out leave it false.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class TrackInfoOkListener implements DialogInterface.OnClickListener {
	final Radio85029            radio;

	TrackInfoOkListener(Radio85029 parent) {
		radio = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		// Any button clears showingTrackInfo; the button id is ignored.
		radio.showingTrackInfo = false;
	}
}
