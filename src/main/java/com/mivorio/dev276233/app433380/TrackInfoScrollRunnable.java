/*
 * Posted work that puts a ScrollView back at the vertical offset Radio85029 saved in
 * trackInfoScrollY.
 */
package com.mivorio.dev276233.app433380;

import android.widget.ScrollView;

final class TrackInfoScrollRunnable implements Runnable { 
	final Radio85029            radio;
	final ScrollView view;

	TrackInfoScrollRunnable(Radio85029 parent, ScrollView scroller) {
		radio = parent;
		view = scroller;
	}

	@Override
	public final void run() {
		// Restores the saved vertical offset; the horizontal position is always reset to 0.
		view.scrollTo(0, radio.trackInfoScrollY);
	}
}
