/*
 * Blinks timeCurrentView on Radio90062: each run sets its visibility from dialogShown and then
 * flips that flag, so successive runs alternate between visible and invisible.
 */
package com.mivorio.dev276233.app433380;

import android.view.View;

final class Radio90062BlinkRunnable implements Runnable {
	private final Radio90062 radio;
	
	Radio90062BlinkRunnable(Radio90062 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (null == radio.timeCurrentView) return;
		
		if (radio.dialogShown) {
			radio.timeCurrentView.setVisibility(View.VISIBLE);
		} else {
			radio.timeCurrentView.setVisibility(View.INVISIBLE);
		}
		radio.dialogShown = !radio.dialogShown;
	}
}
