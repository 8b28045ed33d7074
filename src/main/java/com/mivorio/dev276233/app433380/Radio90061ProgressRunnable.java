/*
 * Updates the Radio90061 seek bar and elapsed-time text from the playback service position. While
 * playback continues it re-posts progressRunnable one second later, so the updates repeat until
 * playback stops. It returns at once when no service is bound.
 */
package com.mivorio.dev276233.app433380;

final class Radio90061ProgressRunnable implements Runnable {
	private final Radio90061 radio;
	
	Radio90061ProgressRunnable(Radio90061 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void run() {
		if (null == radio.audioService) return;
		
		if (null != radio.seekBar) {
			final int position = radio.audioService.getPosition();
			// A position of -1 is shown as 0:00 instead of being formatted, but the seek bar still
			// receives the raw value.
			if (position != -1) {
				radio.seekBar.setProgress(position);
				radio.setElapsedTime(TimeFormat.formatDuration(position));
			} else {
				radio.seekBar.setProgress(position);
				radio.setElapsedTime("0:00");
			}
			// If playing, schedule another update 1 second later
			if (radio.audioService.isPlaying()) {
				radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
			}
		} else {
			// Without a seek bar only the text is updated, and the repeat is posted on
			// elapsedTimeView.
			final int position = radio.audioService.getPosition();
			if (position != -1) {
				radio.setElapsedTime(TimeFormat.formatDuration(position));
			} else {
				radio.setElapsedTime("0:00");
			}
			if (radio.audioService.isPlaying()) {
				radio.elapsedTimeView.postDelayed(radio.progressRunnable, 1000L);
			}
		}
	}
}
