/*
 * Runnable that blinks the Radio90061 elapsed-time view: each run flips it between visible and
 * invisible, and it does nothing while that view is null.
 */
package com.mivorio.dev276233.app433380;

import android.view.View;

final class Radio90061BlinkRunnable implements Runnable {
	private final Radio90061 radio;
	
	Radio90061BlinkRunnable(Radio90061 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (null == radio.elapsedTimeView) return;
		
		if (radio.elapsedTimeView.getVisibility() != View.VISIBLE) {
			radio.elapsedTimeView.setVisibility(View.VISIBLE);
		} else {
			radio.elapsedTimeView.setVisibility(View.INVISIBLE);
		}
	}
}
