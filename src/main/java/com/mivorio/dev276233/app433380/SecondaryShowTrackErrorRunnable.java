/*
 * Removes dialog 3 on the Radio90065 screen and shows a long toast with the
 * unable_to_get_track_info message.
 */
package com.mivorio.dev276233.app433380;

import android.widget.Toast;

final class SecondaryShowTrackErrorRunnable implements Runnable {
	SecondaryShowTrackErrorRunnable(Radio90065 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		this.radio.removeDialog(3);
		Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
				.show();
	}

	final Radio90065 radio;
}
