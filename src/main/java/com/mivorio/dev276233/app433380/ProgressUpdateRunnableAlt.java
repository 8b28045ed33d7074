package com.mivorio.dev276233.app433380;

final class ProgressUpdateRunnableAlt implements Runnable {
	final Radio85029            radio;

	ProgressUpdateRunnableAlt(Radio85029 parent) {
		radio = parent;
	}

	@Override
	public final void run() {
		if (radio.audioService != null) {
			int currentPosition;

			if (radio.seekBar != null) {
				currentPosition = radio.audioService.getPosition();
				// A position of -1 means there is none, and the label then shows 0:00.
				if (currentPosition != -1) {
					radio.seekBar.setProgress(currentPosition);
					radio.setTimeText(TimeFormat.formatDuration(currentPosition));
				} else {
					// Reset to 0
					radio.seekBar.setProgress(currentPosition);
					radio.setTimeText("0:00");
				}
				
				// Keep on updating if the user is currently listening to a track.  Otherwise don't bother.
				if (radio.audioService.isPlaying()) {
					// Reposts itself every 1000 ms only while playing. Updates stop on pause or
					// stop, and must be posted again to restart.
					radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
				}
			} else {
		        // Without a seek bar only the time label is updated. timeCurrentView then serves
		        // as the posting view, so it must be non-null while playing.
		        currentPosition = radio.audioService.getPosition();
				if (currentPosition != -1) {
					radio.setTimeText(TimeFormat.formatDuration(currentPosition));
				} else {
					// Reset to 0
					radio.setTimeText("0:00");
				}

				// Keep on updating if the user is currently listening to a track.  Otherwise don't bother.
				if (radio.audioService.isPlaying()) {
					radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000L);
				}
			}
		}
	}
}
