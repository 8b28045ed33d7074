/*
 * Posted repeatedly to make Radio85036's current time view blink. The flag it flips lives on
 * radio, not in this object, so the phase carries over between runs.
 */
package com.mivorio.dev276233.app433380;

import android.view.View;

/**
 * Each run flips the current time view between visible and invisible. trackInfoEnabled holds the
 * blink phase, and nothing happens while the view is null.
 */
final class TimerCallback85036 implements Runnable {
        final Radio85036 radio;
        
        TimerCallback85036(Radio85036 radio) {
            this.radio = radio;
        }
        
        @Override
        public final void run() {
            if (radio.currentTimeView != null) {
                // A true flag shows the view this run and is then set false, so the next run hides
                // it.
                if (radio.trackInfoEnabled) {
                    radio.currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    radio.currentTimeView.setVisibility(View.INVISIBLE);
                }

                radio.trackInfoEnabled = !radio.trackInfoEnabled;
            }
        }
    }
