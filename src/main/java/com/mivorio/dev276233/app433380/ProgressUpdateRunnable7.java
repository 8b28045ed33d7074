/*
 * Refreshes the position display from the playback service and reposts itself every second while
 * playback runs. It returns at once when no service is set. Otherwise it moves the seek bar, if
 * there is one, and writes the elapsed time text.
 */
package com.mivorio.dev276233.app433380;

final class ProgressUpdateRunnable7 implements Runnable {
	ProgressUpdateRunnable7(final Radio90063 owner) {
		radio = owner;
	}
	
	@Override
	public final void run() {
        if (radio.audioService == null) {
        	return;
        }

    	if (radio.seekBar != null) {
			final int progress = radio.audioService.getPosition();
        	// A position of -1 means none is known, so the text shows "0:00" instead of a
        	// formatted duration.
        	if (progress != -1) {
        		radio.seekBar.setProgress(progress);
            	radio.setTimeText(TimeFormat.formatDuration(progress));
        	} else {
        		radio.seekBar.setProgress(progress);
            	radio.setTimeText("0:00");
        	}
        	
        	// Once the service is not playing, nothing is reposted and the updates stop until this
        	// runnable is posted again.
        	if (radio.audioService.isPlaying()) {
        		radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
        	}
        	
        } else {
        	// Without a seek bar, only the time text is updated, and the repost goes through the
        	// time view.
        	final int progress = radio.audioService.getPosition();
        	if (progress != -1) {
            	radio.setTimeText(TimeFormat.formatDuration(progress));
        	} else {
            	radio.setTimeText("0:00");
        	}

        	if (radio.audioService.isPlaying()) {
        		radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000L);
        	}
        }
	}
	
	final Radio90063 radio;
}
