package com.mivorio.dev276233.app433380;

/**
 * Refreshes the shown position. Each run reposts positionUpdater after 1000 ms only while
 * audioService.B() is true, so the loop stops on its own.
 */
final class Radio85026ProgressRunnable implements Runnable {
	Radio85026ProgressRunnable(Radio85026 radio) {
		this.radio = radio;
	}

	private final Radio85026 radio;

	@Override
	public final void run() {
		// Returning without reposting ends the loop for good.
		if (this.radio.audioService == null) {
			// The service is not available anymore, so we need to stop
			// refreshing the current position

			return;
		}

		if (this.radio.seekBar == null) {
			// No seek bar, so only the time text is updated
			Radio85026.refreshStatusText();

			// Update current position displayed
			int currentPos = this.radio.audioService.getPosition();
			// A position of -1 is shown as "0:00".
			if (currentPos != -1)
				Radio85026.setCurrentTime(this.radio, Radio85026.formatTime(currentPos));
			else
				Radio85026.setCurrentTime(this.radio, "0:00");

			// Keep updating while playing
			if (this.radio.audioService.isPlaying())
				this.radio.currentTimeView.postDelayed(this.radio.positionUpdater, 1000);
		}
		else {
			// Update current position displayed
			int currentPos = this.radio.audioService.getPosition();
			if (currentPos != -1) {
				this.radio.seekBar.setProgress(currentPos);
				Radio85026.setCurrentTime(this.radio, Radio85026.formatTime(currentPos));
			}
			else{
				this.radio.seekBar.setProgress(currentPos);
				Radio85026.setCurrentTime(this.radio, "0:00");
			}

			// Keep updating while playing
			if (this.radio.audioService.isPlaying())
				this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000);
		}
	}
}
