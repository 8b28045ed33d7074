/*
 * Runnable that applies the owner's trackInfoScrollY to one ScrollView. The offset is read when
 * run executes, not when the runnable is built.
 */
package com.mivorio.dev276233.app433380;

import android.widget.ScrollView;

/**
 * Restores the saved vertical offset trackInfoScrollY. Horizontal scroll is always reset to 0.
 */
final class Radio90067ScrollRunnable implements Runnable {
    final Radio90067 radio;
    final ScrollView scrollView;
    
    Radio90067ScrollRunnable(Radio90067 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }
    
    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
