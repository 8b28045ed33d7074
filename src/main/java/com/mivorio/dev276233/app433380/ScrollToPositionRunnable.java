package com.mivorio.dev276233.app433380;

import android.widget.ScrollView;

/**
 * Scrolls the specified view to the remembered scroll position.
 */
final class ScrollToPositionRunnable implements Runnable {
    final Radio85020 radio;
	
	final ScrollView scrollView;
	
	ScrollToPositionRunnable(Radio85020 parent, ScrollView delegate) {
        this.radio = parent;
		
		scrollView = delegate;
	}
	
	@Override
	public void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}

}
