package com.mivorio.dev276233.app433380;

import android.view.View;

final class StatusBlinkRunnableAlt implements Runnable {
	final Radio85029            radio;

	StatusBlinkRunnableAlt(Radio85029 parent) {
		radio = parent;
	}

	@Override
	public final void run() {
		// Each run flips the view's visibility. While the view is null nothing changes, and
		// autoPlayRequested is not toggled.
		if (radio.timeCurrentView != null) {
			if (radio.autoPlayRequested) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}

			radio.autoPlayRequested = !radio.autoPlayRequested;
		}
	}
}
