/*
 * Cancelling the track-info dialog, for example with the back key, clears showingTrackInfo just as
 * a button click does.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class DismissOnCancelListener2 implements DialogInterface.OnCancelListener {
	final Radio85028            radio;

	DismissOnCancelListener2(Radio85028 parent) {
		radio = parent;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
