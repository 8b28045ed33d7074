/*
 * Runnable that moves the given ScrollView to Radio85030's saved trackInfoScrollY, reading the
 * offset each time it runs.
 */
package com.mivorio.dev276233.app433380;

import android.widget.ScrollView;

final class ScrollToBottomRunnable implements Runnable {
	/**
	 * Held for the runnable's lifetime; both are set once in the constructor.
	 */
	final Radio85030 radio;
	final ScrollView scrollView;

	ScrollToBottomRunnable(Radio85030 parent, ScrollView view) {
		radio = parent;
		scrollView = view;
	}

	@Override
	public final void run() {
		// Only the saved vertical offset is restored; the horizontal position is set to 0.
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
