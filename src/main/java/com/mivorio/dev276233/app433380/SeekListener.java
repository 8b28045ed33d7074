/*
 * Runnable that toggles Radio85030's currentTimeView between VISIBLE and INVISIBLE on each run.
 */
package com.mivorio.dev276233.app433380;

import android.view.View;

/**
 * Radio85030's blink callback: each run flips the time display between shown and hidden (keeping
 * its space), so repeated runs make it blink while paused.
 */
final class SeekListener implements Runnable {
	final Radio85030 radio;

	SeekListener(Radio85030 parent) {
		radio = parent;
	}

	@Override
	public final void run() {
		// A null view makes the run a no-op.
		if (radio.currentTimeView != null) {
			// Any state other than VISIBLE, GONE included, becomes VISIBLE, so a gone view
			// reappears on the next run.
			if (radio.currentTimeView.getVisibility() != View.VISIBLE) {
				radio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
		}
	}
}
