/*
 * Click listener for a Radio85030 dialog; which is ignored, so any button resets the page's
 * showingTrackInfo flag.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class OkListener implements DialogInterface.OnClickListener {
	final Radio85030 radio;

	OkListener(Radio85030 parent) {
		radio = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// OK clears the same flag as cancelling, so either way of closing ends the track info state.
		radio.showingTrackInfo = false;
	}
}
