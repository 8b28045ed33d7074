/*
 * Implements Animation.AnimationListener with empty bodies, so registering it has no effect when
 * the animation starts, repeats or ends. The panel reference is fixed at construction.
 */
package com.mivorio.dev276233.app433380;

import android.view.animation.Animation;

/**
 * SlidingPanel's animation listener. It keeps the panel it was made for; the panel shows no step
 * to take at the start, repeat or end of its animation, so each callback does nothing.
 */
final class SlidingPanelAnimationListener implements Animation.AnimationListener {
    final SlidingPanel panel;

    SlidingPanelAnimationListener(SlidingPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }
}
