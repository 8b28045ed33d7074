/*
 * Scrolls the given ScrollView back to the saved trackInfoScrollY on Radio90061, with the
 * horizontal offset kept at zero.
 */
package com.mivorio.dev276233.app433380;

import android.widget.ScrollView;

final class Radio90061ScrollRunnable implements Runnable {
	private final Radio90061 radio;
	private final ScrollView scrollView;
	
	Radio90061ScrollRunnable(Radio90061 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
