/*
 * Toggles timeCurrentView between visible and invisible on each run, with exitRequested as the
 * phase flag, so repeated runs make the time text blink.
 */
package com.mivorio.dev276233.app433380;

import android.view.View;

final class Radio85027BlinkRunnable implements Runnable {
	Radio85027BlinkRunnable(Radio85027 radio) {
		this.radio = radio;
	}

	private final Radio85027 radio;

	@Override
	public final void run() {
		// Returns before flipping the flag, so the phase is kept while the view is missing.
		if (this.radio.timeCurrentView == null)
			return;

		if (this.radio.exitRequested)
			this.radio.timeCurrentView.setVisibility(View.VISIBLE);
		else
			this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
		this.radio.exitRequested = !this.radio.exitRequested;
	}
}
