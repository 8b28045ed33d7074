/*
 * Clears the page's showingTrackInfo flag when any dialog button is clicked, whatever button index
 * arrives.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class ClickCancelListener implements DialogInterface.OnClickListener {
	ClickCancelListener(final Radio90063 owner) {
		radio = owner;
	}
	
	@Override
	public final void onClick(final DialogInterface dlg, final int whichButton) {
        radio.showingTrackInfo = false;
	}

	final Radio90063 radio;
}
