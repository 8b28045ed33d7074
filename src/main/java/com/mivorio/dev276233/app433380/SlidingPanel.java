/*
 * A LinearLayout that reads an animation duration from its XML attributes, loads the fade
 * animation and holds a listener bound to this panel. The open flag starts false, and nothing
 * shown here changes it.
 */
package com.mivorio.dev276233.app433380;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout
        {
    private int duration = 300; // duration of animation
    private boolean open = false;
    private Animation animation = null;
    
    public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
        // Reads index 0 of the SlidingPanel styleable array, which falls back to 300 ms when the
        // attribute is absent from the layout.
        duration = a.getInt(0, 300);
        // The TypedArray must be released once its values are read; nothing may read from it after
        // this.
        a.recycle();
        
        animation = AnimationUtils.loadAnimation(context, R.anim.fade);
        
        String message = "SlidingPanel construct isOpen: " + open;
    }

    /**
     * Field initializers run after the superclass constructor but before the rest of the
     * constructor body, so this listener is created before duration and animation are set from
     * attributes.
     */
    Animation.AnimationListener animationListener = new SlidingPanelAnimationListener(this);
}
