/*
 * Each run flips the current-time view between visible and invisible and inverts dialogShown. With
 * no view, nothing changes, not even the flag.
 */
package com.mivorio.dev276233.app433380;

import android.view.View;

final class ToggleVisibilityRunnable implements Runnable {
	ToggleVisibilityRunnable(final Radio90063 owner) {
		radio = owner;
	}
	
	@Override
	public final void run() {
		if (radio.timeCurrentView != null) {
		   	if (radio.dialogShown) {
	        	radio.timeCurrentView.setVisibility(View.VISIBLE);
	        } else {
	        	radio.timeCurrentView.setVisibility(View.INVISIBLE);
	        }

	       	radio.dialogShown = !radio.dialogShown;
		}
	}
	
	final Radio90063 radio;
}
