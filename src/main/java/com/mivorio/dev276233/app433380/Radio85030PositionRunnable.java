/*
 * Copies the audio service's position to Radio85030's seek bar and time text. While the service
 * plays, it posts the page's positionUpdater again through the seek bar or, when there is none,
 * the current time view.
 */
package com.mivorio.dev276233.app433380;

final class Radio85030PositionRunnable implements Runnable {
	final Radio85030 radio;

	Radio85030PositionRunnable(Radio85030 parent) {
		radio = parent;
	}

	/**
	 * Updates the elapsed time and reposts itself every 1000 ms only while playing; a pause or
	 * stop ends the loop until it is posted again.
	 */
	@Override
	public final void run() {
		// With no service bound, there is no update and no repost, so the chain stops.
		if (radio.audioService != null) {
			// -1 means no position; the label then shows 0:00.
			int position = radio.audioService.getPosition();
			if (radio.seekBar != null) {
				// The bar gets the raw position, read once so both views show the same value.
				radio.seekBar.setProgress(position);
			}
			if (position != -1) {
				radio.setCurrentTime(TimeFormat.formatDuration(position));
			} else {
				radio.setCurrentTime("0:00");
			}
			if (radio.audioService.isPlaying()) {
				// The repost goes through whichever view exists; without a seek bar the time view
				// must be non-null.
				if (radio.seekBar != null) {
					radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
				} else {
					radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
				}
			}
		}
	}
}
