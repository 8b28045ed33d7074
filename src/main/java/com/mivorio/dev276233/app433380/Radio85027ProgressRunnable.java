package com.mivorio.dev276233.app433380;

/**
 * Refreshes the shown position. Each run reposts positionUpdater after 1000 ms only while
 * audioService.B() is true, so the loop stops on its own.
 */
final class Radio85027ProgressRunnable implements Runnable {
	Radio85027ProgressRunnable(Radio85027 radio) {
		this.radio = radio;
	}

	private final Radio85027 radio;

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
			Radio85027.getPlayerTag();

			// Update current position displayed
			int currentPos = this.radio.audioService.A();
			// A position of -1 is shown as "0:00".
			if (currentPos != -1)
				Radio85027.setCurrentTime(this.radio, Radio85027.formatTime(currentPos));
			else
				Radio85027.setCurrentTime(this.radio, "0:00");

			// Keep updating while playing
			if (this.radio.audioService.B())
				this.radio.timeCurrentView.postDelayed(this.radio.positionUpdater, 1000);
		}
		else {
			// Update current position displayed
			int currentPos = this.radio.audioService.A();
			if (currentPos != -1) {
				this.radio.seekBar.setProgress(currentPos);
				Radio85027.setCurrentTime(this.radio, Radio85027.formatTime(currentPos));
			}
			else{
				this.radio.seekBar.setProgress(currentPos);
				Radio85027.setCurrentTime(this.radio, "0:00");
			}

			// Keep updating while playing
			if (this.radio.audioService.B())
				this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000);
		}
	}
}
