/*
 * Toggles the current-time view between shown and hidden once per run; it never reposts itself, so
 * a caller must schedule each repeat.
 */
package com.mivorio.dev276233.app433380;

import android.view.View;

final class AltBlinkRunnable implements Runnable {
	final Radio85023 radio;

	AltBlinkRunnable(Radio85023 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
	  if (this.radio.currentTimeView != null) {
	      // A true flag shows the view, and the flip below makes the next run hide it; with no
	      // view the flag stays unchanged.
	      if (this.radio.playbackPending)
	          this.radio.currentTimeView.setVisibility(View.VISIBLE);
	      else
	          this.radio.currentTimeView.setVisibility(View.INVISIBLE);
	      this.radio.playbackPending = !this.radio.playbackPending;
	  }
	}
}
