/*
 * Each run scrolls the given view to the page's trackInfoScrollY offset, with the horizontal
 * position fixed at zero.
 */
package com.mivorio.dev276233.app433380;

import android.widget.ScrollView;

final class ScrollPositionRunnable implements Runnable {
	ScrollPositionRunnable(final Radio90063 owner, final ScrollView scrollView) {
		radio = owner;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run() {
    	scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
	
	final Radio90063 radio;
	final ScrollView scrollView;
}
