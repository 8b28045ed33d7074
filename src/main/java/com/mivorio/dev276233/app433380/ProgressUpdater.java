/*
 * Refreshes the playback position shown by the activity from the audio service, then reposts the
 * activity's progressUpdater every 1000 ms while playing. With a seek bar it updates the bar and
 * the time text and posts on the bar. Without one it updates only the text and posts on the
 * current-time view.
 */
package com.mivorio.dev276233.app433380;

final class ProgressUpdater implements Runnable {
	final Radio85022 radio;

	ProgressUpdater(Radio85022 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		// Without a service nothing updates and nothing reposts, so the cycle stops.
		if (this.radio.audioService == null)
			return;
		if (this.radio.seekBar != null) {
	  	final int position = this.radio.audioService.getPosition();
	  	// A position of -1 is shown as 0:00 instead of being formatted, though the bar still
	  	// receives -1.
	  	if (position != -1)	{
        this.radio.seekBar.setProgress(position);
        this.radio.setTimeText(TimeFormat.formatDuration(position));
	  	} else {
	  		this.radio.seekBar.setProgress(position);
	  		this.radio.setTimeText("0:00");
	  	}
	  	if (this.radio.audioService.isPlaying()) {
	  		this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000L);
	  	}
	  } else {
        final int position = this.radio.audioService.getPosition();
        if (position != -1) {
            this.radio.setTimeText(TimeFormat.formatDuration(position));
        } else {
            this.radio.setTimeText("0:00");
        }
        
        if (this.radio.audioService.isPlaying()) {
            this.radio.currentTimeView.postDelayed(this.radio.progressUpdater, 1000L);
        }
	  }
	}
}
