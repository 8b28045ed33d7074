package com.mivorio.dev276233.app433380;

import android.widget.Toast;

/**
 * Dismisses the existing dialog and shows a toast with the error message.
 */
final class ShowTrackInfoErrorRunnable21 implements Runnable {
    final Radio85021 radio;

	ShowTrackInfoErrorRunnable21(Radio85021 parent) {
		this.radio = parent;
	}
	
	/**
	 * Only removes dialog 3 and shows a long toast. No track info field or flag is changed.
	 */
	@Override
	public void run() {
        radio.removeDialog(3);

        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
