/*
 * Removes dialog 3, then shows the unable_to_get_track_info message as a long toast. No other page
 * state changes.
 */
package com.mivorio.dev276233.app433380;

import android.widget.Toast;

final class UnableToGetInfoRunnable2 implements Runnable {
	UnableToGetInfoRunnable2(final Radio90063 owner) {
		radio = owner;
	}
	
	@Override
	public final void run() {
        radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
	final Radio90063 radio;
}
