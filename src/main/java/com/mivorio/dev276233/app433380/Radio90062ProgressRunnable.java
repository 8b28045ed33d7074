/*
 * Refreshes the Radio90062 seek bar and time text from the service position. While playback
 * continues it re-posts progressUpdater one second later, so the updates stop once playback stops.
 * It returns early when no service is bound.
 */
package com.mivorio.dev276233.app433380;

final class Radio90062ProgressRunnable implements Runnable {
	private final Radio90062 radio;
	
	Radio90062ProgressRunnable(Radio90062 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void run() {
		if (null == radio.audioService) return;
		
		if (null != radio.seekBar) {
			final int position = radio.audioService.getPosition();
			// -1 is treated as no position and shown as 0:00, though the seek bar still receives
			// -1.
			if (position != -1) {
				radio.seekBar.setProgress(position);
				radio.setTimeText(TimeFormat.formatDuration(position));
			} else {
				radio.seekBar.setProgress(position);
				radio.setTimeText("0:00");
			}
			// If playing, schedule another update 1 second later
			if (radio.audioService.isPlaying()) {
				radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
			}
		} else {
			// With no seek bar, only the text is set and the repeat is posted on timeCurrentView.
			final int position = radio.audioService.getPosition();
			if (position != -1) {
				radio.setTimeText(TimeFormat.formatDuration(position));
			} else {
				radio.setTimeText("0:00");
			}
			if (radio.audioService.isPlaying()) {
				radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000L);
			}
		}
	}
}
