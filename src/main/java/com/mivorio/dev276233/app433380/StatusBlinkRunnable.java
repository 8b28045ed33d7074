/*
 * Each run flips the current-time view's visibility, which makes it blink. When unusedFlag is true
 * the view becomes visible; the flag then inverts. A null view changes nothing.
 */
package com.mivorio.dev276233.app433380;

import android.view.View;

final class StatusBlinkRunnable implements Runnable {
	final Radio85028            radio;

	StatusBlinkRunnable(Radio85028 parent) {
		radio = parent;
	}

	@Override
	public final void run() {
		if (radio.timeCurrentView != null) {
			if (radio.unusedFlag) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}

			radio.unusedFlag = !radio.unusedFlag;
		}
	}
}
