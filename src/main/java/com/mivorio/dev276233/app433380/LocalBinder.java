package com.mivorio.dev276233.app433380;

import android.os.Binder;

import java.lang.ref.WeakReference;

public final class LocalBinder extends Binder {

    private String tag = "LocalBinder";
    // held weakly so the binder does not keep the target alive
    private WeakReference target;

    public LocalBinder(final Object target) {
        this.target = new WeakReference(target);
    }

    /**
     * Returns null once the target has been garbage collected; callers must check.
     */
    public final Object getTarget() {
        return target.get();
    }

}
