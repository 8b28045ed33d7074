package com.mivorio.dev276233.app433380;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose marquee keeps scrolling without real focus. It always reports being focused and
 * passes on only focus gains, so losing focus never stops the scrolling. The constructors only
 * pass through to TextView.
 */
public class ScrollingTextView extends TextView {
    /**
     * Required class constructors for a view.
     */
    public ScrollingTextView(Context context) {
        super(context);
    }

    public ScrollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Override to return that widget is currently focused regardless of whether or not it is. This
     * will allow the marquee effect to work.
     */
    @Override
    public boolean isFocused() {
        return true;
    }

    /**
     * Only passes focus gains on, so losing focus does not stop the marquee.
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        if (focused) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    /**
     * Only passes window focus gains on, so losing window focus does not stop the marquee.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (hasWindowFocus) {
            super.onWindowFocusChanged(hasWindowFocus);
        }
    }
}
