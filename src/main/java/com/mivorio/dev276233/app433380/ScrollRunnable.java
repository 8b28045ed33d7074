/*
 * Scrolls the given view to the saved track-info offset, reading trackInfoScrollY when it runs
 * rather than when it is built.
 */
package com.mivorio.dev276233.app433380;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
	final Radio85022 radio;
	final ScrollView view;

	ScrollRunnable(Radio85022 radio, ScrollView view) {
		this.radio = radio;
		this.view = view;
	}

	@Override
	public final void run() {
		this.view.scrollTo(0, radio.trackInfoScrollY);
	}
}
