/*
 * Scrolls the given ScrollView vertically to the activity's trackInfoScrollY, with the horizontal
 * offset fixed at 0.
 */
package com.mivorio.dev276233.app433380;

import android.widget.ScrollView;

final class Radio85026ScrollRunnable implements Runnable {
	Radio85026ScrollRunnable(Radio85026 radio, ScrollView scroller) {
		this.radio = radio;
		this.scroller = scroller;
	}

	private final Radio85026 radio;
	private final ScrollView scroller;

	@Override
	public final void run() {
		this.scroller.scrollTo(0, this.radio.trackInfoScrollY);
	}
}
