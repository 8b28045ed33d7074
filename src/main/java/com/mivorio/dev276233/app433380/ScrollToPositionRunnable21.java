package com.mivorio.dev276233.app433380;

import android.widget.ScrollView;

/**
 * Scrolls the specified view to the remembered scroll position.
 */
final class ScrollToPositionRunnable21 implements Runnable {
    final Radio85021 radio;
	
	final ScrollView scrollView;
	
	ScrollToPositionRunnable21(Radio85021 parent, ScrollView delegate) {
        this.radio = parent;
		
		scrollView = delegate;
	}
	
	@Override
	public void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}

}
