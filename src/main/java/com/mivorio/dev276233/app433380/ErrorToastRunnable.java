package com.mivorio.dev276233.app433380;

import android.widget.Toast;

final class ErrorToastRunnable implements Runnable {
	final Radio85022 radio;

	ErrorToastRunnable(Radio85022 radio) {
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		// Removes dialog 3 first, then shows a long toast saying the track info could not be
		// loaded.
		this.radio.removeDialog(3);
	  Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
