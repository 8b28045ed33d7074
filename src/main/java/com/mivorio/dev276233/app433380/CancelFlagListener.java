/*
 * When a dialog is cancelled, clears the page's showingTrackInfo flag so track info no longer
 * counts as shown.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class CancelFlagListener implements DialogInterface.OnCancelListener {
	CancelFlagListener(final Radio90063 owner) {
		radio = owner;
	}
	
	@Override
	public final void onCancel(final DialogInterface dlg) {
        radio.showingTrackInfo = false;
	}
	
	final Radio90063 radio;
}
