/*
 * Lowers Radio85029's showingTrackInfo on cancel, the same write TrackInfoOkListener makes on a
 * button click. The dialog argument is not used.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Radio85029            radio;

	TrackInfoCancelListener(Radio85029 parent) {
		radio = parent;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Clears showingTrackInfo when the dialog is cancelled rather than clicked.
		radio.showingTrackInfo = false;
	}
}
